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
  public final Object getArgument(String str) {
    return this.arguments.get(str);
  }

  @Override
  public final String getMethod() {
    // The cast throws ClassCastException if "method" holds a non-String value.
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
    // Checks key presence, so a transactionId mapped to null still counts.
    return this.arguments.containsKey("transactionId");
  }

  /**
   * Transactional calls add nothing. Otherwise this appends {"error": {code, message, data}} built
   * from the response.
   */
  public final void addErrorTo(ArrayList list) {
    if (this.transactional) {
      return;
    }
    HashMap hashMap = new HashMap();
    HashMap hashMap2 = new HashMap();
    CallResponse cr = this.response;
    hashMap2.put("code", (String) cr.code);
    hashMap2.put("message", (String) cr.message);
    hashMap2.put("data", cr.data);
    hashMap.put("error", hashMap2);
    list.add(hashMap);
  }

  /**
   * Appends {"result": value} even when value is null. Transactional calls add nothing.
   */
  public final void addResultTo(ArrayList results) {
    if (this.transactional) {
      return;
    }
    HashMap hashMap = new HashMap();
    hashMap.put("result", this.response.result);
    results.add(hashMap);
  }
}
