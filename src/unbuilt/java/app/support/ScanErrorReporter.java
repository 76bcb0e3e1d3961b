/*
 * Reports a failure to a bridge result with a fixed error code, and the constructor's argument
 * order picks the kind. (MethodResult, Exception) builds kind 0 for file-copy failures, and
 * (Exception, MethodResult) builds kind 1 for scanner start errors.
 */
package app.support;

import scanner.AlreadyStartedException;
import scanner.CameraException;
import scanner.NoCameraException;

import bridge.MethodResult;

public final class ScanErrorReporter implements Runnable {
    public final int kind;
    public final MethodResult callback;
    public final Exception error;

    public ScanErrorReporter(MethodResult methodResult, Exception exc) {
        this.kind = 0;
        this.callback = methodResult;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The exception message is passed through as the error message, and it is null
                // when the exception carries none.
                this.callback.error("copy_failed", this.error.getMessage(), null);
                break;
            default:
                Exception exc = this.error;
                // Each known scanner exception type maps to its own code and fixed message.
                // Anything else becomes MOBILE_SCANNER_GENERIC_ERROR, and the original message is
                // never forwarded.
                if (exc instanceof AlreadyStartedException) {
                    this.callback.error("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
                } else if (exc instanceof CameraException) {
                    this.callback.error("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
                } else if (exc instanceof NoCameraException) {
                    this.callback.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                } else {
                    this.callback.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                }
                break;
        }
    }

    public ScanErrorReporter(Exception exc, MethodResult methodResult) {
        this.kind = 1;
        this.error = exc;
        this.callback = methodResult;
    }
}
