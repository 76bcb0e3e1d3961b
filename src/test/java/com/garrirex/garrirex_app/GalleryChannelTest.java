/*
 * Exercises saveToGallery on the camera channel against a fake MediaStore provider registered
 * under the media authority. The provider records each row's values and captures the bytes written
 * to it. This lets the tests check the pending insert, the copy of the file's bytes and the later
 * update that publishes the row. One test covers the error codes; the other traces a video save
 * and an image save to their row URIs.
 */
package com.garrirex.garrirex_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryChannelTest {
    private static final String CHANNEL = Reply.PREFIX + "garrirex_camera";

    /**
     * MediaStore's "media" authority: keeps each inserted row's values, and its bytes in a stream
     * registered for the row (Robolectric's ParcelFileDescriptor cannot close under Java 17 here).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Insertion-ordered map of row URI to its values; update merges into the same
         * ContentValues, so a row's state after publishing is read here.
         */
        final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
        /**
         * One in-memory stream per row; insert registers it with the shadow resolver so that
         * opening an output stream on that URI writes into it.
         */
        final Map<Uri, ByteArrayOutputStream> bytes = new HashMap<>();
        /**
         * When set, insert returns null, which the channel reports as save_failed.
         */
        boolean refuseInserts;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuseInserts) {
                return null;
            }
            // Rows are numbered by count from 1, so the first insert into .../video/media gives
            // .../video/media/1 and a second insert on the same provider gives .../images/media/2,
            // whatever the collection.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(rows.size() + 1));
            rows.put(row, new ContentValues(values));
            bytes.put(row, new ByteArrayOutputStream());
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, bytes.get(row));
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Expects a URI returned by insert; merges the new values, such as is_pending 0, and
            // records how many bytes had been written by then, which shows whether the copy
            // finished before publishing.
            rows.get(uri).putAll(values);
            rows.get(uri).put("size_when_updated", bytes.get(uri).size());
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Puts both keys in the map even when their values are null, then calls saveToGallery through
     * the channel.
     */
    private static Reply save(MainActivity activity, Object path, Object isVideo) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);
        args.put("isVideo", isVideo);
        return Reply.call(activity, CHANNEL, "saveToGallery", args);
    }

    @Test
    public void saveToGalleryRejectsBlankPathsMissingOrEmptyFilesAndRefusedInserts() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File empty = new File(activity.getCacheDir(), "empty.png");
        empty.createNewFile();
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});

        // A path of only spaces counts as blank, and a null isVideo is accepted.
        assertEquals("missing_path", save(activity, "   ", null).code);
        assertEquals("missing_path", save(activity, null, true).code);
        // Both a file that does not exist and a file of zero length give missing_file.
        assertEquals("missing_file", save(activity, new File(activity.getCacheDir(), "none.png").getPath(), null).code);
        assertEquals("missing_file", save(activity, empty.getPath(), false).code);

        // The photo is valid, so with inserts refused the only failure left is the insert itself.
        Robolectric.setupContentProvider(MediaProvider.class, "media").refuseInserts = true;
        assertEquals("save_failed", save(activity, photo.getPath(), false).code);
        // Other method names on the channel are reported as not implemented.
        assertTrue(Reply.call(activity, CHANNEL, "open", null).notImplemented);
    }

    @Test
    public void saveToGalleryCopiesIntoAPendingMediaStoreEntryAndPublishesIt() throws IOException {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // 20000 bytes of the pattern i*7 mod 256, so a truncated, padded or reordered copy fails
        // the byte comparison.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(video.toPath(), bytes);

        // The path is padded with spaces to show that it is trimmed before use.
        Reply reply = save(activity, " " + video.getPath() + " ", true);

        Uri uri = Uri.parse("content://media/external_primary/video/media/1");
        assertEquals(reply.toString(), uri.toString(), reply.value);
        // The first recorded insert shows the values sent before any bytes: pending, MIME type,
        // relative folder and a display name made of a fixed prefix, digits and the extension.
        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Integer.valueOf(1), inserted.getAsInteger("is_pending"));
        assertEquals("video/mp4", inserted.getAsString("mime_type"));
        assertEquals("Movies/E-Codi", inserted.getAsString("relative_path"));
        assertTrue(inserted.getAsString("_display_name"), inserted.getAsString("_display_name").matches("E-Codi-\\d+\\.mp4"));
        ContentValues published = media.rows.get(uri);
        assertEquals(Integer.valueOf(0), published.getAsInteger("is_pending"));
        // size_when_updated equals the file length, so all 20000 bytes were written before the row
        // was made non-pending.
        assertEquals(Integer.valueOf(bytes.length), published.getAsInteger("size_when_updated"));
        assertArrayEquals(bytes, media.bytes.get(uri).toByteArray());

        // Anything but isVideo == true saves a PNG image.
        Reply image = save(activity, video.getPath(), "yes");
        // Same provider, so the row count makes this insert number 2, now in the images
        // collection.
        assertEquals("content://media/external_primary/images/media/2", image.value);
        ContentValues imageRow = media.rows.get(Uri.parse((String) image.value));
        assertEquals("image/png", imageRow.getAsString("mime_type"));
        assertEquals("Pictures/E-Codi", imageRow.getAsString("relative_path"));
        assertTrue(imageRow.getAsString("_display_name").matches("E-Codi-\\d+\\.png"));
    }
}
