/*
 * Starts the activity and checks what setup leaves behind: the plugin's channel and the five app
 * channels registered on the Dart executor, and a requested orientation of 1, which is
 * SCREEN_ORIENTATION_PORTRAIT.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersTheFiveChannelsAndThePlugin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The list comparison is order-sensitive, so the plugin's channel must come first,
        // followed by the five app channels in this order.
        assertEquals(List.of("ua_client_hints",
                        Reply.PREFIX + "orientation", Reply.PREFIX + "media_capture", Reply.PREFIX + "garrirex_camera",
                        Reply.PREFIX + "secure_files", Reply.PREFIX + "message_notifications"),
                List.copyOf(Reply.dart(activity).handlers.keySet()));
        assertEquals(1, activity.getRequestedOrientation());
    }
}
