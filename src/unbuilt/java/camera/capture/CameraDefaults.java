/*
 * Keeps one shared static holder built by StateFactory.valueHolder with the argument 0.
 */
package camera.capture;

import signal.store.StateFactory;

import atomic.ValueHolder;

public abstract class CameraDefaults {
    public static final ValueHolder defaultValue = StateFactory.valueHolder(0);
}
