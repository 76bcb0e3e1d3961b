/*
 * Logs a failed call under the ProxyApiRegistrar tag, adding code and details when the error is a
 * PluginApiException.
 */
package camera.plugin;

import android.util.Log;

public abstract class ProxyApiErrorLogger implements Runnable {
  public static void logError(String methodName, Throwable t) {
    String message;
    // For code "x", method "foo", message "m" and null details, the line reads "x: Error returned
    // from calling foo: m Details: null".
    if (t instanceof PluginApiException) {
      PluginApiException e = (PluginApiException) t;
      message =
          e.code
              + ": Error returned from calling "
              + methodName
              + ": "
              + e.message
              + " Details: "
              + e.details;
    } else {
      message = t.getClass().getSimpleName() + ": Error returned from calling " + methodName + ": " + t.getMessage();
    }
    Log.e(
        "ProxyApiRegistrar",
        message);
  }
}
