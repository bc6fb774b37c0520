package app.sqlite;

/** Sink for a single SQLite method-channel result. */
public interface ResultSink {
  /**
   * Details come first and the message second, the reverse of the channel's error order.
   */
  void error(Object detail, String message);

  void success(Object any);
}
