// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger). With no Dart and no
// codec, a channel's messages go as Java objects to the messenger's handlers (see DartExecutor).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps the handler of a channel, or drops it when null. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the app to Dart. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
}
