// Stand-in for the Flutter engine's BinaryMessenger: routes method calls between the Dart side
// (played by the host) and the channels' handlers, in memory.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A native → Dart call; the Dart side's answer, if any, goes to callback. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
}
