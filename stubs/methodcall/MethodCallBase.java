// Stands in for the sqflite plugin's renamed operation base: one database call, its arguments and
// the sink its answer goes to.
package methodcall;

import app.sqlite.ResultSink;

public abstract class MethodCallBase {
  public abstract Object getArgument(String key);

  public abstract String getMethod();

  public abstract ResultSink getResult();

  public abstract boolean hasTransactionId();

  public boolean isTransactional() {
    return false;
  }
}
