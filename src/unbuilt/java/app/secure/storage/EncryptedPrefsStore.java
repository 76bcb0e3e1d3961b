/*
 * Reads a secret by key from the canonical encrypted file first, then from the other files in
 * prefsFileNames, copying any value found elsewhere into the canonical file; it can also remove a
 * key from all of them. getEncryptedPrefs builds each file's SharedPreferences once and keeps it
 * in prefsCache. getSecureValue also keeps one initialized SignalStoreContext per file in
 * cipherCache. Both static methods walk prefsFileNames in its declared order, and every failed
 * commit or failed initialization ends in IllegalStateException.
 */
package app.secure.storage;

import android.content.Context;
import android.content.SharedPreferences;

import camera.pipeline.ProviderLambda;

import com.google.crypto.tink.shaded.protobuf.H_2;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import callbacks.ResultCallback;
import config.ConfigMap;

/**
 * Reader and migrator for the SharedPreferences files listed in prefsFileNames.
 * A value found in one of them is copied into the canonical encrypted file so
 * that later reads find it there first.
 */
public final class EncryptedPrefsStore {

    public final Context context;
    public final N5.j_2 lazyMasterKey;
    /**
     * Maps a file name to the SharedPreferences built by getEncryptedPrefs; nothing in this class
     * removes entries, so each file is opened once per store instance.
     */
    public final LinkedHashMap prefsCache = new LinkedHashMap();
    // Lazy per-file SignalStoreContext instances for the plain-prefs fallback path.
    public final LinkedHashMap cipherCache = new LinkedHashMap();

    public EncryptedPrefsStore(Context context) {
        this.context = context;
        // The ProviderLambda is bound to this store, and getEncryptedPrefs reads the object's
        // getValue only when a file is not yet cached.
        this.lazyMasterKey = new N5.j_2(new ProviderLambda(5, this));
    }

    public final SharedPreferences getEncryptedPrefs(String fileName)
            throws H_2, InvalidAlgorithmParameterException, KeyStoreException {
        SharedPreferences cached = (SharedPreferences) this.prefsCache.get(fileName);
        // On a miss the prefs are built from the master key value with the AES256_SIV and
        // AES256_GCM schemes and then cached, so later calls with the same name return the same
        // instance.
        if (cached == null) {
            SharedPreferences sharedPreferences = S4.e.a(
                    this.context,
                    fileName,
                    (S4.h_2) this.lazyMasterKey.getValue(),
                    S4.c_2.AES256_SIV,
                    S4.d_2.AES256_GCM);
            this.prefsCache.put(fileName, sharedPreferences);
            return sharedPreferences;
        }
        return cached;
    }

    /**
     * Returns the stored value for the key, or null if no file holds it.
     *
     * Resolution order:
     *  1. The canonical encrypted file.
     *  2. Each file in prefsFileNames: a plain entry is read through a per-file
     *     SignalStoreContext; otherwise, for files other than the canonical one
     *     that hold an AndroidX keyset, the AndroidX encrypted prefs of that file.
     *
     * A value found in step 2 is written into the canonical file before returning.
     */
    public static final String getSecureValue(EncryptedPrefsStore store, String key)
            throws H_2, InvalidAlgorithmParameterException, KeyStoreException {
        Context ctx = store.context;
        // The canonical file is checked first, so once a value has been migrated there the other
        // files are not read again for that key.
        String v = store.getEncryptedPrefs("garrirex_secure_signal_v1").getString(key, null);
        if (v != null) return v;

        for (String fileName : (List<String>) prefsFileNames) {
            SharedPreferences plain = ctx.getSharedPreferences(fileName, 0);
            String legacy;
            // A plain entry under the raw key wins over the file's encrypted prefs; a file with
            // neither a plain entry nor the keyset marker yields null, and the loop moves on.
            if (plain.contains(key)) {
                LinkedHashMap cache = store.cipherCache;
                SignalStoreContext cipher = (SignalStoreContext) cache.get(fileName);
                if (cipher == null) {
                    c6.h_2.e("name", fileName);
                    cipher = new SignalStoreContext(ctx);
                    c6.k_2 initialized = new c6.k_2();
                    Map options = O5.v_2.e(new Pair<>("sharedPreferencesName", fileName),
                            new Pair<>("preferencesKeyPrefix", "secure_signal_v1"),
                            new Pair<>("keyCipherAlgorithm", "RSA_ECB_OAEPwithSHA_256andMGF1Padding"),
                            new Pair<>("storageCipherAlgorithm", "AES_GCM_NoPadding"),
                            new Pair<>("resetOnError", "false"), new Pair<>("migrateOnAlgorithmChange", "false"));
                    cipher.initialize(new ConfigMap(options), new ResultCallback(11, initialized));
                    // initialize reports through the ResultCallback into initialized; if its n is
                    // still false afterwards, the context is not cached and the call throws, so a
                    // later call tries initialization again.
                    if (!initialized.n) {
                        throw new IllegalStateException("Check failed.");
                    }
                    cache.put(fileName, cipher);
                }
                legacy = cipher.getValue(key);
            } else if (!c6.h_2.a(fileName, "garrirex_secure_signal_v1")
                    && plain.contains("__androidx_security_crypto_encrypted_prefs_key_keyset__")) {
                // The canonical file is excluded here because the first step already read it.
                legacy = store.getEncryptedPrefs(fileName).getString(key, null);
            } else {
                legacy = null;
            }
            if (legacy != null) {
                // The value is copied into the canonical file before it is returned, and commit
                // writes synchronously, so a failed write throws and leaves the source file
                // untouched. Example: a key held only in FlutterSecureStorage is written to
                // garrirex_secure_signal_v1, and the next call returns it at the first step.
                if (!store.getEncryptedPrefs("garrirex_secure_signal_v1").edit().putString(key, legacy).commit()) {
                    throw new IllegalStateException("Check failed.");
                }
                return legacy;
            }
        }
        // null means no listed file holds the key.
        return null;
    }

    /**
     * Clears the key from every listed file, first the plain entry and then the encrypted entry; a
     * failed commit throws partway and leaves later files in the list unchanged.
     */
    public static final void removeKey(EncryptedPrefsStore store, String key)
            throws H_2, InvalidAlgorithmParameterException, KeyStoreException {
        List list = prefsFileNames;
        for (Object next : list) {
            String fileName = (String) next;
            SharedPreferences plain = store.context.getSharedPreferences(fileName, 0);
            if (plain.contains(key) && !plain.edit().remove(key).commit()) {
                throw new IllegalStateException("Check failed.");
            }
            // The canonical file is always opened through getEncryptedPrefs, even without a keyset
            // marker, which builds and caches its prefs on first use.
            if (c6.h_2.a(fileName, "garrirex_secure_signal_v1")
                    || plain.contains("__androidx_security_crypto_encrypted_prefs_key_keyset__")) {
                if (!store.getEncryptedPrefs(fileName).edit().remove(key).commit()) {
                    throw new IllegalStateException("Check failed.");
                }
            }
        }
    }

    /**
     * The canonical file comes first and getSecureValue returns the first match in this order, so
     * reordering the list changes which copy wins.
     */
    public static final List prefsFileNames;

    static {
        prefsFileNames = O5.l_2.d(new String[] {
                "garrirex_secure_signal_v1",
                "garrirex_auth_session",
                "FlutterSecureStorage"
        });
    }
}
