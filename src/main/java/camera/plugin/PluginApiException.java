/*
 * A checked error that carries a code, a message and details. getMessage returns the message field
 * because the superclass constructor is never given one.
 */
package camera.plugin;

public final class PluginApiException extends Throwable {
  public final String code;
  public final String message;
  public final Object details;

  public PluginApiException(String code, String message, String details) {
    this.code = code;
    this.message = message;
    this.details = details;
  }

  @Override
  public final String getMessage() {
    return message;
  }
}
