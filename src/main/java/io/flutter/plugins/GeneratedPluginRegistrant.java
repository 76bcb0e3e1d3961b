/*
 * Adds the one device-info plugin to the engine's plugin registry; an exception while constructing
 * or adding it is logged with the channel name rather than thrown.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the app's Flutter plugins with the engine; FlutterActivity calls it. */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new device.info.DeviceInfoPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin ua_client_hints, device.info.DeviceInfoPlugin", e);
        }
    }
}
