/*
 * Persists libsignal protocol state in one SharedPreferences file by implementing
 * SignalProtocolStore: the local identity, the registration id, prekeys, sessions, sender keys and
 * remote trust. Local records and secrets pass through StateCipher, which is given localDeviceId
 * when encrypting. Remote identity keys are stored as plain Base64, so they can be compared as
 * strings. Per-user material is keyed by localUserId alone: the identity pair, registration id,
 * signed prekey, Kyber prekey and one-time prekeys. Sessions, sender keys and trust entries are
 * also keyed by localDeviceId and by the Base64 of the remote name. Each writing method builds one
 * editor and ends in PreferenceStore.commitOrThrow, so its changes land in a single commit.
 */
package app.secure.storage;

import signal.store.PreferenceStore;
import signal.store.StateCipher;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import camera.pipeline.MultiCallback;
import camera.capture.EncoderRegistry;
import checks.Preconditions;
import collections.CollectionSizes;
import collections.EmptyLists;
import collections.ListBuilder;
import collections.ListUtil;
import crypto.keys.PublicKeyHandle;
import format.ChannelNames;
import sequences.SequenceLists;
import sequences.StringSequence;
import sequences.TransformingSequence;
import signal.keys.StoreResult;
import text.Encodings;
import text.StringTrimmer;

import org.signal.libsignal.protocol.IdentityKey;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.InvalidKeyIdException;
import org.signal.libsignal.protocol.NoSessionException;
import org.signal.libsignal.protocol.SignalProtocolAddress;
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord;
import org.signal.libsignal.protocol.state.IdentityKeyStore;
import org.signal.libsignal.protocol.state.KyberPreKeyRecord;
import org.signal.libsignal.protocol.state.PreKeyRecord;
import org.signal.libsignal.protocol.state.SessionRecord;
import org.signal.libsignal.protocol.state.SignalProtocolStore;
import org.signal.libsignal.protocol.state.SignedPreKeyRecord;

public final class PreferenceSignalStore implements SignalProtocolStore {
    public static final StoreCompanion Companion = new StoreCompanion();
    /**
     * Trust states are written under remoteTrustKey. Only TRUST_CHANGED makes isTrustedIdentity
     * reject a matching key, and a missing entry reads as TRUST_UNVERIFIED.
     */
    public static final String TRUST_CHANGED = "changed";
    public static final String TRUST_TRUSTED = "trusted";
    public static final String TRUST_UNVERIFIED = "unverified";
    /**
     * Passed to encryptState for every locally encoded value, and part of every session,
     * sender-key and remote trust key.
     */
    private final String localDeviceId;
    private final String localUserId;
    private final SharedPreferences preferences;

    /**
     * Only stores references; nothing is read or checked until a store method runs.
     */
    public PreferenceSignalStore(SharedPreferences preferences, String localUserId, String localDeviceId) {
        this.preferences = preferences;
        this.localUserId = localUserId;
        this.localDeviceId = localDeviceId;
    }

    /**
     * decryptState receives only the stored string, not localDeviceId.
     */
    private final byte[] decodeLocal(String value) {
        return StateCipher.decryptState(value);
    }

    private final byte[] decodeTransfer(String value) {
        // Flag 2 is Base64.NO_WRAP, giving a single line without newlines, the same form
        // encodeTransfer writes.
        byte[] decoded = Base64.decode(value, 2);
        return decoded;
    }

    private final String encodeLocal(byte[] bytes) {
        return StateCipher.encryptState(this.localDeviceId, bytes);
    }

    /**
     * Used for remote identity keys. The same bytes always give the same string, which
     * saveIdentity and isTrustedIdentity rely on when they compare stored and new keys with string
     * equality.
     */
    private final String encodeTransfer(byte[] bytes) {
        String encodeToString = Base64.encodeToString(bytes, 2);
        return encodeToString;
    }

    /**
     * Saved next to a remote identity whenever that identity is first seen or replaced.
     */
    private final String fingerprint(IdentityKey identityKey) throws IOException, NoSuchAlgorithmException {
        byte[] serialize = identityKey.serialize();
        return StateCipher.fingerprint(serialize);
    }

    /**
     * Builds a per-user key from the prefix and name around ':'. Callers pass localUserId, so
     * these entries are shared by every device id that uses the same preferences with the same
     * user.
     */
    private final String key(String prefix, String name) {
        return EncoderRegistry.concat(prefix, ":", name);
    }

    // One "<id>:<record>" entry per line, as written by saveOneTimePreKeys.
    private final List<PreKeyRecord> loadOneTimePreKeys() {
        TransformingSequence filtered;
        String string = this.preferences.getString(key(this.localUserId, "one_time_prekeys"), null);
        // A missing entry is treated like an empty one, so both return the empty list without
        // parsing.
        if (string == null) {
            string = "";
        }
        if (StringTrimmer.isBlank(string)) {
            return EmptyLists.EMPTY;
        }
        // Each stored piece is mapped through parseOneTimePreKey (mode 0); malformed pieces come
        // out as null before the following sequence step.
        StringSequence source = new StringSequence(2, string);
        PreKeyTransform parse = new PreKeyTransform(this, 0);
        TransformingSequence parsed = new TransformingSequence(source, parse, 1);
        MultiCallback filter = new MultiCallback(11);
        filtered = new TransformingSequence(parsed, filter, 0);
        // The list is rebuilt and decoded from storage on every call, so callers see the last
        // committed state and nothing is cached between calls.
        return SequenceLists.toList(filtered);
    }

    /**
     * Static so PreKeyTransform can call it. The id before ':' is only checked for being present,
     * because the decoded record carries its own id. Example: "7:abc" has index 1 and lastIndex 4,
     * so "abc" is decoded. ":abc" (index 0), "7:" (colon is the last character) and a line with no
     * colon (index -1) all return null.
     */
    public static final PreKeyRecord parseOneTimePreKey(PreferenceSignalStore store, String line) {
        int index = line.indexOf(':', 0);
        if (index <= 0 || index >= StringTrimmer.lastIndex(line)) {
            return null;
        }
        String substring = line.substring(index + 1);
        return new PreKeyRecord(store.decodeLocal(substring));
    }

    /**
     * All remote-peer keys share the layout userId:deviceId:<kind>:<Base64 name>:<remote device
     * id>. The kind segment keeps the changed-at, fingerprint, identity and trust entries for one
     * address apart.
     */
    private final String remoteChangedAtKey(SignalProtocolAddress signalProtocolAddress) {
        String userId = this.localUserId;
        String deviceId = this.localDeviceId;
        String name = signalProtocolAddress.getName();
        return userId + ":" + deviceId + ":trust_changed_at:" + safe(name) + ":" + signalProtocolAddress.getDeviceId();
    }

    private final String remoteFingerprintKey(SignalProtocolAddress signalProtocolAddress) {
        String userId = this.localUserId;
        String deviceId = this.localDeviceId;
        String name = signalProtocolAddress.getName();
        return userId + ":" + deviceId + ":trust_fingerprint:" + safe(name) + ":" + signalProtocolAddress.getDeviceId();
    }

    private final String remoteIdentityKey(SignalProtocolAddress signalProtocolAddress) {
        String userId = this.localUserId;
        String deviceId = this.localDeviceId;
        String name = signalProtocolAddress.getName();
        return userId + ":" + deviceId + ":identity:" + safe(name) + ":" + signalProtocolAddress.getDeviceId();
    }

    private final String remoteTrustKey(SignalProtocolAddress signalProtocolAddress) {
        String userId = this.localUserId;
        String deviceId = this.localDeviceId;
        String name = signalProtocolAddress.getName();
        return userId + ":" + deviceId + ":trust:" + safe(name) + ":" + signalProtocolAddress.getDeviceId();
    }

    /**
     * Throws IllegalStateException naming the missing entry. Every getter built on it therefore
     * fails loudly, instead of returning a default, when local state was never stored for
     * localUserId.
     */
    private final String required(String prefix, String name) {
        String string = this.preferences.getString(key(prefix, name), null);
        if (string != null) {
            return string;
        }
        throw new IllegalStateException(ChannelNames.join("estado Signal local incompleto: ", name));
    }

    /**
     * Base64 output never contains ':', so a remote name cannot break the colon-separated layout.
     * As a result, one name's session prefix is never a prefix of another name's keys.
     */
    private final String safe(String value) {
        byte[] bytes = value.getBytes(Encodings.DEFAULT_CHARSET);
        String encodeToString = Base64.encodeToString(bytes, 2);
        return encodeToString;
    }

    private final void saveOneTimePreKeys(List<? extends PreKeyRecord> list) {
        // Rewrites the whole list as one string, with entries joined by newlines through
        // formatOneTimePreKey (mode 1). storePreKey and removePreKey both reload, edit and save
        // the full list through here.
        SharedPreferences.Editor edit = this.preferences.edit().putString(key(this.localUserId, "one_time_prekeys"), ListUtil.joinToString(list, "\n", null, null, new PreKeyTransform(this, 1), 30));
        PreferenceStore.commitOrThrow(edit, "save_one_time_prekeys");
    }

    /**
     * Writes "<id>:<encrypted record>". On reading, parseOneTimePreKey only checks that the id
     * part is non-empty.
     */
    public static final CharSequence formatOneTimePreKey(PreferenceSignalStore store, PreKeyRecord record) {
        int id = record.getId();
        byte[] serialized = record.serialize();
        return id + ":" + store.encodeLocal(serialized);
    }

    /**
     * Sender keys are also split by the distribution UUID, so one remote device can hold several
     * sender key records at once.
     */
    private final String senderKey(SignalProtocolAddress signalProtocolAddress, UUID uuid) {
        String userId = this.localUserId;
        String deviceId = this.localDeviceId;
        String name = signalProtocolAddress.getName();
        return userId + ":" + deviceId + ":sender:" + safe(name) + ":" + signalProtocolAddress.getDeviceId() + ":" + uuid;
    }

    private final String sessionKey(SignalProtocolAddress signalProtocolAddress) {
        String name = signalProtocolAddress.getName();
        // The remote device id sits at the end of the key, where getSubDeviceSessions parses it
        // back.
        return sessionPrefixForName(name) + signalProtocolAddress.getDeviceId();
    }

    private final String sessionPrefixForName(String name) {
        // The trailing ':' lets prefix matching in deleteAllSessions and getSubDeviceSessions
        // select only this exact name's sessions.
        return this.localUserId + ":" + this.localDeviceId + ":session:" + safe(name) + ":";
    }

    @Override // org.signal.libsignal.protocol.state.KyberPreKeyStore
    public boolean containsKyberPreKey(int id) {
        // Only one Kyber prekey id is kept, and a missing entry reads as 0.
        return this.preferences.getInt(key(this.localUserId, "kyber_prekey_id"), 0) == id;
    }

    @Override // org.signal.libsignal.protocol.state.PreKeyStore
    public boolean containsPreKey(int id) {
        // Scans the freshly decoded list linearly; an empty or missing list gives false.
        Iterable iterable = loadOneTimePreKeys();
        boolean isCollection = iterable instanceof Collection;
        // The Collection check only skips creating an iterator for an empty list, and the result
        // is the same either way.
        if (!isCollection || !((Collection) iterable).isEmpty()) {
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                if (((PreKeyRecord) iterator.next()).getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public boolean containsSession(SignalProtocolAddress signalProtocolAddress) {
        // Checks presence only. A stored blank value still counts here, although loadSession
        // treats it as an empty session.
        return this.preferences.contains(sessionKey(signalProtocolAddress));
    }

    @Override // org.signal.libsignal.protocol.state.SignedPreKeyStore
    public boolean containsSignedPreKey(int id) {
        // Compares with the single stored signed prekey id; a missing entry reads as 0.
        return this.preferences.getInt(key(this.localUserId, "signed_prekey_id"), 0) == id;
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public void deleteAllSessions(String name) {
        String sessionPrefixForName = sessionPrefixForName(name);
        SharedPreferences.Editor edit = this.preferences.edit();
        // Matching keys are collected first and then removed through one editor, so all of this
        // name's sessions go in one commit.
        Collection keys = this.preferences.getAll().keySet();
        ArrayList arrayList = new ArrayList();
        for (Object obj : keys) {
            String storedKey = (String) obj;
            if (StringTrimmer.startsWith(storedKey, sessionPrefixForName, false)) {
                arrayList.add(obj);
            }
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            edit.remove((String) it.next());
        }
        PreferenceStore.commitOrThrow(edit, "delete_all_sessions");
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public void deleteSession(SignalProtocolAddress signalProtocolAddress) {
        // The commit runs even when no session was stored for the address.
        SharedPreferences.Editor editor = this.preferences.edit().remove(sessionKey(signalProtocolAddress));
        PreferenceStore.commitOrThrow(editor, "delete_session");
    }

    @Override // org.signal.libsignal.protocol.state.IdentityKeyStore
    public IdentityKey getIdentity(SignalProtocolAddress signalProtocolAddress) {
        String string = this.preferences.getString(remoteIdentityKey(signalProtocolAddress), null);
        // No stored identity returns null; otherwise the Base64 value is decoded back into the raw
        // key.
        if (string == null) {
            return null;
        }
        return new IdentityKey(decodeTransfer(string));
    }

    @Override // org.signal.libsignal.protocol.state.IdentityKeyStore
    public IdentityKeyPair getIdentityKeyPair() {
        // Fails with IllegalStateException from required when no key pair was stored for
        // localUserId.
        return new IdentityKeyPair(decodeLocal(required(this.localUserId, "identity_key_pair")));
    }

    @Override // org.signal.libsignal.protocol.state.IdentityKeyStore
    public int getLocalRegistrationId() {
        // Defaults to 0 when no registration id was stored.
        return this.preferences.getInt(key(this.localUserId, "registration_id"), 0);
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public List<Integer> getSubDeviceSessions(String name) {
        String sessionPrefixForName = sessionPrefixForName(name);
        Collection keys = this.preferences.getAll().keySet();
        ArrayList arrayList = new ArrayList();
        for (Object obj : keys) {
            String storedKey = (String) obj;
            if (StringTrimmer.startsWith(storedKey, sessionPrefixForName, false)) {
                arrayList.add(obj);
            }
        }
        // Example: the stored key "u:d:session:<name>:3" yields the tail "3" and the id 3. A tail
        // that is not an integer is dropped rather than raising an error.
        ArrayList arrayList2 = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String deviceKey = (String) it.next();
            // The device id is the part after the last ':'.
            int lastIndex = deviceKey.lastIndexOf(':', StringTrimmer.lastIndex(deviceKey));
            if (lastIndex != -1) {
                deviceKey = deviceKey.substring(lastIndex + 1, deviceKey.length());
            }
            Integer intOrNull = StringTrimmer.toIntOrNull(deviceKey);
            if (intOrNull != null) {
                arrayList2.add(intOrNull);
            }
        }
        return ListUtil.toArrayList(arrayList2);
    }

    @Override // org.signal.libsignal.protocol.state.IdentityKeyStore
    public boolean isTrustedIdentity(SignalProtocolAddress signalProtocolAddress, IdentityKey identityKey, IdentityKeyStore.Direction direction) {
        String storedIdentity = this.preferences.getString(remoteIdentityKey(signalProtocolAddress), null);
        // Trust on first use: with no stored identity for the address, any key is accepted.
        if (storedIdentity == null) {
            return true;
        }
        byte[] serializedIdentity = identityKey.serialize();
        // A different key is untrusted until saveIdentity records it; comparing the Base64 strings
        // is the same as comparing the serialized bytes.
        if (!storedIdentity.equals(encodeTransfer(serializedIdentity))) {
            return false;
        }
        // The same key is trusted unless its state is TRUST_CHANGED, and a missing trust entry
        // defaults to TRUST_UNVERIFIED, which is trusted. saveIdentity writes TRUST_CHANGED when a
        // key is replaced, so the new key stays untrusted until the trust entry is rewritten.
        return !Preconditions.areEqual(this.preferences.getString(remoteTrustKey(signalProtocolAddress), TRUST_UNVERIFIED), TRUST_CHANGED);
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public List<SessionRecord> loadExistingSessions(List<SignalProtocolAddress> list) throws NoSessionException {
        // Addresses without a stored session are skipped silently. NoSessionException is thrown
        // only when none of them has a session, which includes an empty input list.
        Iterable iterable = list;
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            if (containsSession((SignalProtocolAddress) obj)) {
                arrayList.add(obj);
            }
        }
        ArrayList sessions = new ArrayList(CollectionSizes.sizeOrDefault(arrayList, 10));
        for (Object obj : arrayList) {
            sessions.add(loadSession((SignalProtocolAddress) obj));
        }
        ArrayList listAll = ListUtil.toArrayList(sessions);
        if (listAll.isEmpty()) {
            throw new NoSessionException("sin sesiones existentes");
        }
        return listAll;
    }

    @Override // org.signal.libsignal.protocol.state.KyberPreKeyStore
    public KyberPreKeyRecord loadKyberPreKey(int id) throws InvalidKeyIdException {
        // Only one Kyber record is kept, so any other id raises InvalidKeyIdException. A missing
        // record raises IllegalStateException from required before the id is checked.
        KyberPreKeyRecord kyberPreKeyRecord = new KyberPreKeyRecord(decodeLocal(required(this.localUserId, "kyber_prekey_record")));
        if (kyberPreKeyRecord.getId() == id) {
            return kyberPreKeyRecord;
        }
        throw new InvalidKeyIdException(ChannelNames.joinNumber(id, "kyber prekey no encontrada: "));
    }

    @Override // org.signal.libsignal.protocol.state.KyberPreKeyStore
    public List<KyberPreKeyRecord> loadKyberPreKeys() {
        // Always a one-element list, or IllegalStateException when no Kyber record is stored.
        return ListBuilder.listOf(new KyberPreKeyRecord[]{new KyberPreKeyRecord(decodeLocal(required(this.localUserId, "kyber_prekey_record")))});
    }

    @Override // org.signal.libsignal.protocol.state.PreKeyStore
    public PreKeyRecord loadPreKey(int id) throws InvalidKeyIdException {
        Object found;
        // Returns the first record with a matching id. storePreKey keeps ids unique, so at most
        // one record can match.
        Iterator iterator = loadOneTimePreKeys().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
            if (((PreKeyRecord) found).getId() == id) {
                break;
            }
        }
        PreKeyRecord preKeyRecord = (PreKeyRecord) found;
        if (preKeyRecord != null) {
            return preKeyRecord;
        }
        throw new InvalidKeyIdException(ChannelNames.joinNumber(id, "prekey no encontrada: "));
    }

    @Override // org.signal.libsignal.protocol.state.SenderKeyStore
    public SenderKeyRecord loadSenderKey(SignalProtocolAddress signalProtocolAddress, UUID uuid) {
        String senderKeyData = this.preferences.getString(senderKey(signalProtocolAddress, uuid), null);
        // A missing or blank value means no sender key and returns null.
        if (senderKeyData == null || StringTrimmer.isBlank(senderKeyData)) {
            return null;
        }
        return new SenderKeyRecord(decodeLocal(senderKeyData));
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public SessionRecord loadSession(SignalProtocolAddress signalProtocolAddress) {
        String sessionData = this.preferences.getString(sessionKey(signalProtocolAddress), null);
        // A missing or blank value gives a fresh empty SessionRecord rather than null.
        if (sessionData == null || StringTrimmer.isBlank(sessionData)) {
            return new SessionRecord();
        }
        return new SessionRecord(decodeLocal(sessionData));
    }

    @Override // org.signal.libsignal.protocol.state.SignedPreKeyStore
    public SignedPreKeyRecord loadSignedPreKey(int id) throws InvalidKeyIdException {
        // Only the single stored signed prekey exists, so any other id raises
        // InvalidKeyIdException, and a missing record raises IllegalStateException.
        SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(decodeLocal(required(this.localUserId, "signed_prekey_record")));
        if (signedPreKeyRecord.getId() == id) {
            return signedPreKeyRecord;
        }
        throw new InvalidKeyIdException(ChannelNames.joinNumber(id, "signed prekey no encontrada: "));
    }

    @Override // org.signal.libsignal.protocol.state.SignedPreKeyStore
    public List<SignedPreKeyRecord> loadSignedPreKeys() {
        // Always a one-element list, or IllegalStateException when nothing was stored.
        return ListBuilder.listOf(new SignedPreKeyRecord[]{new SignedPreKeyRecord(decodeLocal(required(this.localUserId, "signed_prekey_record")))});
    }

    // Intentionally does nothing; the stored Kyber prekey is kept.
    @Override // org.signal.libsignal.protocol.state.KyberPreKeyStore
    public void markKyberPreKeyUsed(int kyberPreKeyId, int signedPreKeyId, PublicKeyHandle publicKeyHandle) {
    }

    @Override // org.signal.libsignal.protocol.state.PreKeyStore
    public void removePreKey(int id) {
        // Reloads the full list and saves it without the given id. An unknown id still rewrites
        // the list, unchanged, in a new commit.
        Iterable iterable = loadOneTimePreKeys();
        ArrayList list = new ArrayList();
        for (Object obj : iterable) {
            if (((PreKeyRecord) obj).getId() != id) {
                list.add(obj);
            }
        }
        saveOneTimePreKeys(list);
    }

    @Override // org.signal.libsignal.protocol.state.SignedPreKeyStore
    public void removeSignedPreKey(int id) {
        // Removes only when the id matches the stored one; the id and the record then go in one
        // commit.
        if (containsSignedPreKey(id)) {
            SharedPreferences.Editor editor = this.preferences.edit().remove(key(this.localUserId, "signed_prekey_id")).remove(key(this.localUserId, "signed_prekey_record"));
            PreferenceStore.commitOrThrow(editor, "remove_signed_prekey");
        }
    }

    @Override // org.signal.libsignal.protocol.state.IdentityKeyStore
    public StoreResult saveIdentity(SignalProtocolAddress signalProtocolAddress, IdentityKey identityKey) throws IOException, NoSuchAlgorithmException {
        String remoteIdentityKey = remoteIdentityKey(signalProtocolAddress);
        byte[] serializedIdentity = identityKey.serialize();
        String encoded = encodeTransfer(serializedIdentity);
        // First sighting sets trust to TRUST_UNVERIFIED unless a trust entry already exists, and
        // stores the fingerprint. A different key sets TRUST_CHANGED, replaces the fingerprint and
        // records the change time in milliseconds. The same key only rewrites the identity with an
        // identical value. All of these writes share one commit.
        String previous = this.preferences.getString(remoteIdentityKey, null);
        SharedPreferences.Editor edit = this.preferences.edit().putString(remoteIdentityKey, encoded);
        if (previous == null) {
            if (!this.preferences.contains(remoteTrustKey(signalProtocolAddress))) {
                edit.putString(remoteTrustKey(signalProtocolAddress), TRUST_UNVERIFIED);
            }
            edit.putString(remoteFingerprintKey(signalProtocolAddress), fingerprint(identityKey));
        } else if (!previous.equals(encoded)) {
            edit.putString(remoteTrustKey(signalProtocolAddress), TRUST_CHANGED);
            edit.putString(remoteFingerprintKey(signalProtocolAddress), fingerprint(identityKey));
            edit.putLong(remoteChangedAtKey(signalProtocolAddress), System.currentTimeMillis());
        }
        PreferenceStore.commitOrThrow(edit, "save_identity");
        // REPLACED_EXISTING is returned only when an earlier, different key was stored. A first
        // sighting and an unchanged key both return NEW_OR_UNCHANGED.
        return (previous == null || previous.equals(encoded)) ? StoreResult.NEW_OR_UNCHANGED : StoreResult.REPLACED_EXISTING;
    }

    @Override // org.signal.libsignal.protocol.state.KyberPreKeyStore
    public void storeKyberPreKey(int id, KyberPreKeyRecord kyberPreKeyRecord) {
        // Overwrites the single Kyber slot. The id and record are written in one commit, so
        // containsKyberPreKey and loadKyberPreKey stay consistent.
        SharedPreferences.Editor edit = this.preferences.edit().putInt(key(this.localUserId, "kyber_prekey_id"), id);
        String key = key(this.localUserId, "kyber_prekey_record");
        byte[] serialize = kyberPreKeyRecord.serialize();
        SharedPreferences.Editor updated = edit.putString(key, encodeLocal(serialize));
        PreferenceStore.commitOrThrow(updated, "store_kyber_prekey");
    }

    @Override // org.signal.libsignal.protocol.state.PreKeyStore
    public void storePreKey(int id, PreKeyRecord preKeyRecord) {
        // Any record with the same id is dropped before the new one is added. Storing an existing
        // id therefore replaces it instead of duplicating it.
        Iterable iterable = loadOneTimePreKeys();
        ArrayList list = new ArrayList();
        for (Object obj : iterable) {
            if (((PreKeyRecord) obj).getId() != id) {
                list.add(obj);
            }
        }
        saveOneTimePreKeys(ListUtil.plus(preKeyRecord, list));
    }

    @Override // org.signal.libsignal.protocol.state.SenderKeyStore
    public void storeSenderKey(SignalProtocolAddress signalProtocolAddress, UUID uuid, SenderKeyRecord senderKeyRecord) {
        SharedPreferences.Editor edit = this.preferences.edit();
        // Overwrites any record held for the same address and distribution UUID.
        String senderKey = senderKey(signalProtocolAddress, uuid);
        byte[] serialize = senderKeyRecord.serialize();
        SharedPreferences.Editor updated = edit.putString(senderKey, encodeLocal(serialize));
        PreferenceStore.commitOrThrow(updated, "store_sender_key");
    }

    @Override // org.signal.libsignal.protocol.state.SessionStore
    public void storeSession(SignalProtocolAddress signalProtocolAddress, SessionRecord sessionRecord) {
        SharedPreferences.Editor edit = this.preferences.edit();
        // Overwrites the previous session for this address, encrypted through encodeLocal.
        String sessionKey = sessionKey(signalProtocolAddress);
        byte[] serialize = sessionRecord.serialize();
        SharedPreferences.Editor updated = edit.putString(sessionKey, encodeLocal(serialize));
        PreferenceStore.commitOrThrow(updated, "store_session");
    }

    @Override // org.signal.libsignal.protocol.state.SignedPreKeyStore
    public void storeSignedPreKey(int id, SignedPreKeyRecord signedPreKeyRecord) {
        // Replaces the single signed prekey slot, so the earlier signed prekey can no longer be
        // loaded by its id.
        SharedPreferences.Editor edit = this.preferences.edit().putInt(key(this.localUserId, "signed_prekey_id"), id);
        String key = key(this.localUserId, "signed_prekey_record");
        byte[] serialize = signedPreKeyRecord.serialize();
        SharedPreferences.Editor updated = edit.putString(key, encodeLocal(serialize));
        PreferenceStore.commitOrThrow(updated, "store_signed_prekey");
    }
}
