package app.bridge;

import tasks.RegistrationRunnable;

import plugin.MethodResult;

import com.garrirex.garrirex_app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class RegistrationCallback implements Function1 {
    public final MainActivity activity;
    public final MethodResult callback;

    public RegistrationCallback(MainActivity activity, MethodResult callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public final Object invoke(Object obj) {
        Map registration = (Map) obj;
        // The registration map is handed to the callback on the UI thread, not on the calling
        // thread.
        this.activity.runOnUiThread(new RegistrationRunnable(this.callback, 12, registration));
        return Unit.INSTANCE;
    }
}
