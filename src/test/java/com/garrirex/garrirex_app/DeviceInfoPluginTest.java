/*
 * Checks the device-info plugin's ua_client_hints channel. getInfo answers a map of app facts and
 * Build facts of the emulated device, while other methods are not implemented. Destroying the
 * activity removes the channel's handler.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {
    @Test
    public void getInfoAnswersTheAppAndDeviceFactsUntilTheEngineGoes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Fixes the UI mode type to normal before the call, the mode under which the test expects
        // mobile to be true.
        shadowOf((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);

        Reply info = Reply.call(activity, "ua_client_hints", "getInfo", null);
        Map<?, ?> map = (Map<?, ?>) info.value;
        assertEquals("Android", map.get("platform"));
        assertEquals("com.garrirex.garrirex_app", map.get("packageName"));
        assertEquals("garrirex_app", map.get("appName"));
        assertEquals("1.0.0", map.get("version"));
        assertEquals("1.0.0", map.get("appVersion"));
        assertEquals("1", map.get("buildNumber"));
        assertEquals(Build.VERSION.RELEASE, map.get("platformVersion"));
        assertEquals(Build.SUPPORTED_ABIS[0], map.get("architecture"));
        assertEquals(Build.MODEL, map.get("model"));
        assertEquals(Build.MANUFACTURER, map.get("brand"));
        assertEquals(Build.DEVICE, map.get("device"));
        assertEquals(true, map.get("mobile"));
        assertTrue(Reply.call(activity, "ua_client_hints", "getBattery", null).notImplemented);

        // Taken before destroy so that the same executor can be inspected once the engine is gone.
        DartExecutor dart = Reply.dart(activity);
        controller.destroy();
        assertFalse(dart.handlers.containsKey("ua_client_hints"));
    }
}
