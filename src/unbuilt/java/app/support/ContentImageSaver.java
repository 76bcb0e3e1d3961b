/*
 * Copies a rich-content item committed by a keyboard into a temp file in the app cache, running
 * off the UI thread, then hands the result back on the EditTextPlatformView's handler. The MIME
 * type picks the file extension and a byte limit, and the stream is copied in 8 KiB chunks while
 * the bytes are counted. Success posts InsertContentTask with the file path, the MIME type and the
 * holder of the file. Any exception deletes the partial file and posts FailureTask instead. The
 * content URI permission granted for the commit is released in every case.
 */
package app.support;

import keyboard.InsertContentTask;
import tasks.FailureTask;

import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class ContentImageSaver implements Runnable {
    public final InputContentInfo contentInfo;
    public final String mimeType;
    public final EditTextPlatformView state;
    public final Uri uri;
    public final ContentEditText view;

    public ContentImageSaver(String str, ContentEditText contentEditText, Uri uri, EditTextPlatformView editTextPlatformView, InputContentInfo inputContentInfo) {
        this.mimeType = str;
        this.view = contentEditText;
        this.uri = uri;
        this.state = editTextPlatformView;
        this.contentInfo = inputContentInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The holder's n field carries the temp file, so both the failure path and
        // InsertContentTask reach the same File.
        c6.n tempFileRef = new c6.n();
        try {
            try {
                String str = this.mimeType;
                int hashCode = str.hashCode();
                // Unmatched types, including image/gif, keep the gif extension. The hash checks
                // only choose which equals test to run.
                String extension = "gif";
                if (hashCode != -1487394660) {
                    if (hashCode != -1487018032) {
                        if (hashCode == -879258763 && str.equals("image/png")) {
                            extension = "png";
                        }
                    } else if (str.equals("image/webp")) {
                        extension = "webp";
                    }
                } else if (str.equals("image/jpeg")) {
                    extension = "jpg";
                }
                // GIFs are capped at 2097152 bytes (2 MiB) and every other type at 6291456 bytes
                // (6 MiB).
                long maxBytes = !str.equals("image/gif") ? 6291456L : 2097152L;
                tempFileRef.n = File.createTempFile("publication-keyboard-", ".".concat(extension), this.view.getContext().getCacheDir());
                InputStream inputStream = this.view.getContext().getContentResolver().openInputStream(this.uri);
                try {
                    if (inputStream == null) {
                        throw new IllegalStateException("No se pudo abrir el GIF o sticker.");
                    }
                    FileOutputStream outputStream = new FileOutputStream((File) tempFileRef.n);
                    try {
                        byte[] buffer = new byte[8192];
                        long totalBytes = 0;
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            totalBytes += (long) read;
                            // The total is checked before each write, so no more than the cap is
                            // ever written. A 6291457-byte PNG passes 768 full chunks exactly at
                            // the cap, then fails on its final 1-byte read, and the outer catch
                            // deletes the partial file.
                            if (totalBytes > maxBytes) {
                                throw new IllegalStateException("El GIF o sticker supera el tamaño permitido.");
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        // A stream that ends at once counts as a failure, so an empty file is
                        // never inserted.
                        if (totalBytes == 0) {
                            throw new IllegalStateException("El GIF o sticker está vacío.");
                        }
                    } catch (Throwable copyError) {
                        // Close the stream while keeping the original failure as the thrown one.
                        try {
                            throw copyError;
                        } catch (Throwable copyRethrown) {
                            E3.e6.a(outputStream, copyError);
                            throw copyRethrown;
                        }
                    }
                    outputStream.close();
                } catch (Throwable readError) {
                    try {
                        throw readError;
                    } catch (Throwable readRethrown) {
                        E3.e6.a(inputStream, readError);
                        throw readRethrown;
                    }
                }
                inputStream.close();
                String absolutePath = ((File) tempFileRef.n).getAbsolutePath();
                EditTextPlatformView editTextPlatformView = this.state;
                // Reached only after both streams are closed, so the file is complete when
                // InsertContentTask gets it.
                editTextPlatformView.handler.post(new InsertContentTask(editTextPlatformView, absolutePath, str, tempFileRef, 1));
            } catch (Exception e) {
                // The file is null if createTempFile itself failed.
                File file = (File) tempFileRef.n;
                if (file != null) {
                    file.delete();
                }
                EditTextPlatformView editTextPlatformView2 = this.state;
                editTextPlatformView2.handler.post(new FailureTask(editTextPlatformView2, 3, e));
            }
        } finally {
            // Runs after both success and failure, releasing the grant taken by requestPermission
            // in ContentInputConnection.commitContent.
            this.contentInfo.releasePermission();
        }
    }
}
