/*
 * Illegal-state exception that carries only a caller-supplied message, with no extra fields.
 */
package app.secure.storage;

public final class StoreStateException extends IllegalStateException {
    public StoreStateException(String message) {
        super(message);
    }
}
