// Stand-in for Flutter's embedding (io.flutter.embedding.engine.dart.DartExecutor): the messenger,
// and the Dart side of the channels. It keeps each channel's handler so that callChannel can reach
// it as Dart would, and records each call the app sends to Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** A call the app made to Dart. */
    public static final class SentCall {
        public final String channel;
        public final String method;
        public final Object arguments;

        SentCall(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    public final List<SentCall> sentToDart = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        sentToDart.add(new SentCall(channel, method, arguments));
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /** Sends a call from Dart to the channel's handler; a channel with none is not implemented. */
    public void callChannel(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
