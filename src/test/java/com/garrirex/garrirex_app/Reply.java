package com.garrirex.garrirex_app;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/** Dart's side of a call to the app: sends it through the engine's messenger and keeps the answer. */
public final class Reply implements MethodChannel.Result {
    public static final String PREFIX = "com.garrirex.garrirex_app/";

    public boolean answered;
    public boolean notImplemented;
    public Object value;
    public String code;
    public String message;

    /** Calls a method of a channel that the running activity's engine serves. */
    public static Reply call(MainActivity activity, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        dart(activity).callChannel(channel, method, arguments, reply);
        return reply;
    }

    public static DartExecutor dart(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** The arguments of each call the app sent to Dart under that method name. */
    public static List<Object> sent(MainActivity activity, String method) {
        List<Object> found = new ArrayList<>();
        for (DartExecutor.SentCall call : dart(activity).sentToDart) {
            if (call.method.equals(method)) {
                found.add(call.arguments);
            }
        }
        return found;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        answered = true;
        code = errorCode;
        message = errorMessage;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }

    @Override
    public String toString() {
        if (!answered) {
            return "(no reply yet)";
        }
        if (notImplemented) {
            return "not implemented";
        }
        return code != null ? "error " + code + ": " + message : "success: " + value;
    }
}
