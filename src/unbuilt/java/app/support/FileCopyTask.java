/*
 * Runnable with two unrelated modes, chosen by which constructor built it. Mode 0 copies content
 * from a Uri into a temp file in the activity's cache directory, capped at maxBytes, and answers
 * the bridge result on the UI thread with the file path or a copy_failed error. Mode 1 forwards a
 * lost-buffer event to a camera capture callback. In that mode the generic fields hold the
 * session, request and surface, and maxBytes carries the frame number.
 */
package app.support;

import codec.Closer;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Parcelable;
import android.view.Surface;

import com.garrirex.garrirex_app.MainActivity;

import checks.Preconditions;

import replies.ValueRunnable;

import session.CallbackHolder;

import bridge.MethodResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileCopyTask implements Runnable {
    /**
     * Holds the MainActivity in mode 0 and the CameraCaptureSession in mode 1. The other generic
     * fields are reused the same way, so each branch casts them back.
     */
    public final Object activityOrSession;
    public final Object callbackOrSurface;
    public final Object input;
    public final long maxBytes;
    public final int mode;
    public final Parcelable uriOrRequest;

    public FileCopyTask(String extension, MainActivity mainActivity, Uri uri, long maxBytes, MethodResult methodResult) {
        this.mode = 0;
        this.input = extension;
        this.activityOrSession = mainActivity;
        this.uriOrRequest = uri;
        this.maxBytes = maxBytes;
        this.callbackOrSurface = methodResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                {
                    String extension = (String) this.input;
                    MainActivity activity = (MainActivity) this.activityOrSession;
                    Uri uri = (Uri) this.uriOrRequest;
                    MethodResult methodResult = (MethodResult) this.callbackOrSurface;
                    File file = null;
                    // Copies the picked content into a temp file, refusing anything larger than maxBytes.
                    try {
                        // extension is expected without a leading dot; for example, "png" gives a
                        // name like publication-sticker-….png. The file is created first so the
                        // catch can delete it after any later failure.
                        file = File.createTempFile("publication-sticker-", ".".concat(extension), activity.getCacheDir());
                        InputStream stream = activity.getContentResolver().openInputStream(uri);
                        try {
                            if (stream == null) {
                                // openInputStream can return null; this turns that into an
                                // exception so it takes the same reporting path as other failures.
                                throw new IllegalArgumentException("No se pudo abrir el contenido");
                            }
                            FileOutputStream output = new FileOutputStream(file);
                            try {
                                byte[] buffer = new byte[8192];
                                long total = 0L;
                                while (true) {
                                    int read = stream.read(buffer);
                                    if (read < 0) {
                                        break;
                                    }
                                    total += (long) read;
                                    // The limit is checked before the chunk is written. With
                                    // maxBytes 10000, the first 8192-byte read is written, then
                                    // the second brings total to 16384 and throws before writing.
                                    if (total > this.maxBytes) {
                                        throw new IllegalArgumentException("El archivo supera el tama\u00f1o permitido");
                                    }
                                    output.write(buffer, 0, read);
                                }
                            } catch (Throwable e) {
                                // The output stream is closed before rethrowing, and the outer
                                // handler then deletes the file.
                                Closer.closeFinally(output, e);
                                throw e;
                            }
                            output.close();
                        } catch (Throwable e) {
                            Closer.closeFinally(stream, e);
                            throw e;
                        }
                        // Both streams are closed on the success path before the path is reported,
                        // so the file is complete when the caller reads it.
                        stream.close();
                        String absolutePath = file.getAbsolutePath();
                        activity.runOnUiThread(new ValueRunnable(methodResult, 1, absolutePath));
                    } catch (Exception e) {
                        // Any Exception, including the size-limit one, deletes the partial file.
                        // It then reports through the (result, exception) form of
                        // ScanErrorReporter, which sends copy_failed with the exception message.
                        if (file != null) {
                            file.delete();
                        }
                        activity.runOnUiThread(new ScanErrorReporter(methodResult, e));
                    }
                    break;
                }
            default:
                CameraCaptureSession.CaptureCallback captureCallback = ((CallbackHolder) this.input).callback;
                Preconditions.checkNotNullParameter("callback", captureCallback);
                Preconditions.checkNotNullParameter("session", (CameraCaptureSession) this.activityOrSession);
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.activityOrSession;
                Preconditions.checkNotNullParameter("request", (CaptureRequest) this.uriOrRequest);
                Preconditions.checkNotNullParameter("surface", (Surface) this.callbackOrSurface);
                // Here maxBytes holds the frame number passed to the second constructor, not a
                // size.
                captureCallback.onCaptureBufferLost(cameraCaptureSession, (CaptureRequest) this.uriOrRequest, (Surface) this.callbackOrSurface, this.maxBytes);
                break;
        }
    }

    public FileCopyTask(CallbackHolder callbackHolder, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long frameNumber) {
        this.mode = 1;
        this.input = callbackHolder;
        this.activityOrSession = cameraCaptureSession;
        this.uriOrRequest = captureRequest;
        this.callbackOrSurface = surface;
        this.maxBytes = frameNumber;
    }
}
