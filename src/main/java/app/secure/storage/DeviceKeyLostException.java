/*
 * Illegal-state exception reporting that a device lost its secure-chat key, keeping that deviceId
 * readable.
 */
package app.secure.storage;

public final class DeviceKeyLostException extends IllegalStateException {
    public final String deviceId;

    public DeviceKeyLostException(String deviceId) {
        super("Este dispositivo perdió su clave de Chat Seguro.");
        this.deviceId = deviceId;
    }
}
