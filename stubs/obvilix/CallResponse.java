// Stands in for the sqflite plugin's renamed batch-operation result: keeps the answer of one
// operation (its result, or the error's code, message and data) until the batch reports it.
package obvilix;

import app.sqlite.ResultSink;

public final class CallResponse implements ResultSink {
  public Object result;
  public Object code;
  public Object message;
  public Object data;

  /** The arguments pick the merged class's role; 2 is the batch-operation sink used here. */
  public CallResponse(int role, boolean unused) {
  }

  @Override
  public void error(Object detail, String message) {
    this.code = "sqlite_error";
    this.message = message;
    this.data = detail;
  }

  @Override
  public void success(Object any) {
    this.result = any;
  }
}
