/*
 * Posts one general social notification when run, typically off the UI thread. For video
 * publications it first downloads and scales a preview image. It then hands everything to
 * NotificationHelper and records the id as the last one notified for "general". Finally it answers
 * the bridge result on the UI thread, and the finally block ensures that reply happens even when
 * fetching or posting throws.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.garrirex.garrirex_app.MainActivity;

import checks.Preconditions;

import callbacks.ResultRunnable;

import text.StringTrimmer;

import bridge.MethodResult;

public final class ForegroundNotificationTask implements Runnable {
    public final String body;
    public final String contentId;
    public final Context context;
    public final String id;
    public final String itemType;
    public final String previewUrl;
    public final String readAt;
    public final MethodResult result;
    public final String title;
    public final MainActivity activity;
    public final String type;

    public ForegroundNotificationTask(String type, String itemType, String contentId, String previewUrl, Context context, String id, String title, String body, String readAt, MainActivity activity, MethodResult result) {
        this.type = type;
        this.itemType = itemType;
        this.contentId = contentId;
        this.previewUrl = previewUrl;
        this.context = context;
        this.id = id;
        this.title = title;
        this.body = body;
        this.readAt = readAt;
        this.activity = activity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String type = this.type;
        String contentId = this.contentId;
        Context context = this.context;
        String id = this.id;
        String title = this.title;
        String body = this.body;
        String readAt = this.readAt;
        Activity activity = this.activity;
        MethodResult methodResult = this.result;
        try {
            // Only a "publication" whose itemType is "video" gets a preview fetched; every other
            // combination is posted without an image.
            boolean isPublication = type.equals("publication");
            String itemType = this.itemType;
            String previewUrl = this.previewUrl;
            Bitmap bitmapScaleBitmap = null;
            Bitmap bitmapFetchBitmap = null;
            if (isPublication && itemType.equals("video")) {
                bitmapFetchBitmap = NotificationHelper.fetchBitmap(contentId, previewUrl);
            }
            // Only a fetched image is scaled, to 192. Both the scaled and the original bitmap are
            // passed on, and both stay null when nothing was fetched.
            if (bitmapFetchBitmap != null) {
                bitmapScaleBitmap = NotificationHelper.scaleBitmap(bitmapFetchBitmap, 192);
            }
            NotificationHelper helper = NotificationHelper.INSTANCE;
            NotificationHelper.log("foreground general notification type=" + type + " itemType=" + itemType + " hasPreview=" + !StringTrimmer.isBlank(previewUrl) + " hasImage=" + (bitmapFetchBitmap != null));
            // context must be non-null before posting; otherwise the check throws, and the finally
            // block still replies.
            Preconditions.checkNotNull(context);
            helper.postSocialNotification(context, id, type, title, body, readAt, bitmapScaleBitmap, bitmapFetchBitmap);
            // Saved only after the post call returns, so a failed post leaves the previous
            // last-notified id in place.
            NotificationHelper.saveLastNotifiedId(context, "general", id);
        } finally {
            // Queued on the UI thread whether the try block finished or threw; an exception still
            // propagates out of run after this.
            activity.runOnUiThread(new ResultRunnable(13, methodResult));
        }
    }
}
