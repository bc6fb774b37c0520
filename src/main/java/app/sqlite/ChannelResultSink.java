/*
 * Forwards a ResultSink to a Flutter channel result. Every error goes out with code
 * "sqlite_error", and the arguments are put into Flutter's order: code, message, details.
 */
package app.sqlite;

import io.flutter.plugin.common.MethodChannel;

/** ResultSink backed by a method channel result. */
public final class ChannelResultSink implements ResultSink {
  public final MethodChannel.Result result;

  public ChannelResultSink(MethodChannel.Result result) {
    this.result = result;
  }

  @Override
  public final void error(Object details, String message) {
    this.result.error("sqlite_error", message, details);
  }

  @Override
  public final void success(Object any) {
    this.result.success(any);
  }
}
