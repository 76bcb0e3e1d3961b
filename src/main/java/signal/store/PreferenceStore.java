/*
 * Commits a SharedPreferences edit synchronously and turns a false result from commit into an
 * IllegalStateException whose message ends with the given description.
 */
package signal.store;

import android.content.SharedPreferences;

public abstract class PreferenceStore {
  public static final void commitOrThrow(SharedPreferences.Editor editor, String description) {
    if (editor.commit()) {
      return;
    }
    throw new IllegalStateException("No se pudo persistir estado Signal: " + description + ".");
  }
}
