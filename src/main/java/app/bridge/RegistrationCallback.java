/*
 * Kotlin one-argument callback that takes a registration map and posts it as the success result of
 * a pending Flutter method call. The result is delivered on the activity's UI thread, where
 * Flutter expects results. It returns Unit, as a Kotlin function type requires.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import com.garrirex.garrirex_app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class RegistrationCallback implements Function1 {
    public final MainActivity activity;
    public final MethodChannel.Result callback;

    public RegistrationCallback(MainActivity activity, MethodChannel.Result callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public final Object invoke(Object obj) {
        Map registration = (Map) obj;
        this.activity.runOnUiThread(() -> this.callback.success(registration));
        return Unit.INSTANCE;
    }
}
