/*
 * MethodCallBase that reads its arguments from a plain map, with the method name stored under
 * "method". Replies are not sent anywhere; they collect in a CallResponse, and a caller later
 * copies them into a result list with addResultTo or addErrorTo. Transactional calls add nothing
 * to either list.
 */
package app.sqlite;

import obvilix.CallResponse;

import methodcall.MethodCallBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** MethodCallBase backed by a plain arguments map. */
public final class MapMethodCall extends MethodCallBase {
  public final Map arguments;
  public final boolean transactional;
  public final CallResponse response;

  public MapMethodCall(Map arguments, boolean transactional) {
    this.arguments = arguments;
    this.transactional = transactional;
    this.response = new CallResponse(2, false);
  }

  @Override
  public final Object getArgument(String key) {
    return this.arguments.get(key);
  }

  @Override
  public final String getMethod() {
    // Returns null when the key is absent and throws ClassCastException when the value is not a
    // String.
    return (String) this.arguments.get("method");
  }

  @Override
  public final boolean isTransactional() {
    return this.transactional;
  }

  @Override
  public final ResultSink getResult() {
    return this.response;
  }

  @Override
  public final boolean hasTransactionId() {
    // True even when the key maps to null.
    return this.arguments.containsKey("transactionId");
  }

  /**
   * Appends one map shaped {"error": {"code", "message", "data"}} taken from the captured
   * response; code and message must be Strings or the casts throw.
   */
  public final void addErrorTo(ArrayList list) {
    if (this.transactional) {
      return;
    }
    HashMap entry = new HashMap();
    HashMap error = new HashMap();
    CallResponse cr = this.response;
    error.put("code", (String) cr.code);
    error.put("message", (String) cr.message);
    error.put("data", cr.data);
    entry.put("error", error);
    list.add(entry);
  }

  /**
   * Appends {"result": value}, where the value may be null if nothing was recorded.
   */
  public final void addResultTo(ArrayList results) {
    if (this.transactional) {
      return;
    }
    HashMap entry = new HashMap();
    entry.put("result", this.response.result);
    results.add(entry);
  }
}
