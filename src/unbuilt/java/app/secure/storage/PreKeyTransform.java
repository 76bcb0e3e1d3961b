/*
 * Function object that lets PreferenceSignalStore's one-time prekey parse and format steps be
 * passed to sequence and join helpers. loadOneTimePreKeys uses mode 0 on stored lines, and
 * saveOneTimePreKeys uses mode 1 on records.
 */
package app.secure.storage;

import functions.ExitCondition;

import org.signal.libsignal.protocol.state.PreKeyRecord;

public final class PreKeyTransform implements ExitCondition {
    /**
     * Fixed at construction; only 0 selects parsing, and every other value formats.
     */
    public final int mode;
    public final PreferenceSignalStore owner;

    public PreKeyTransform(PreferenceSignalStore preferenceSignalStore, int mode) {
        this.mode = mode;
        this.owner = preferenceSignalStore;
    }

    // Mode 0 parses a stored line into a record; any other mode formats a record as a line.
    @Override // functions.ExitCondition
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                return PreferenceSignalStore.parseOneTimePreKey(this.owner, (String) obj);
            default:
                return PreferenceSignalStore.formatOneTimePreKey(this.owner, (PreKeyRecord) obj);
        }
    }
}
