/*
 * MethodCallBase over a Flutter MethodCall. Arguments are read from the call, and replies go
 * straight to the channel through one ChannelResultSink created with the adapter, with nothing
 * buffered.
 */
package app.sqlite;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import methodcall.MethodCallBase;

/** MethodCallBase backed by a Flutter MethodCall and its channel result. */
public final class MethodCallAdapter extends MethodCallBase {
  public final MethodCall call;
  public final ChannelResultSink resultSink;

  public MethodCallAdapter(MethodCall methodCall, MethodChannel.Result result) {
    this.call = methodCall;
    this.resultSink = new ChannelResultSink(result);
  }

  @Override
  public final Object getArgument(String key) {
    return this.call.argument(key);
  }

  @Override
  public final String getMethod() {
    return this.call.method;
  }

  @Override
  public final ResultSink getResult() {
    return this.resultSink;
  }

  @Override
  public final boolean hasTransactionId() {
    // True when the key is present in the call arguments, even if its value is null.
    return this.call.hasArgument("transactionId");
  }
}
