/*
 * Keeps one phone's Signal protocol state in private SharedPreferences and turns it into the maps
 * exchanged with a server. prepareDevice or resolveLocalDevice create or reopen the local identity
 * and prekeys. buildRegistrationBundle repairs unreadable records and publishes their public
 * halves, while recoverIdentity and completeIdentityRecovery replace an identity whose stored key
 * no longer decodes. For remote devices it stores identity keys and a trust state per local
 * device, raised by markIdentityTrusted or by signed authorizations from an already trusted
 * device. Encryption runs SessionCipher over a PreferenceSignalStore backed by the same
 * preferences, so every method shares one key space.
 */
package camera.capture

import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.util.Base64
import app.secure.storage.DeviceKeyLostException
import app.secure.storage.LocalContext
import app.secure.storage.PreferenceSignalStore
import app.secure.storage.StoreStateException
import signal.store.StateCipher
import signal.store.requireSignalPersistence
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.AEADBadTagException
import kotlin.random.Random
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import crypto.keys.ECKeyPair
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

/**
 * Holds no state besides the preferences handle, so an instance can be recreated at any time and
 * picks up whatever was last persisted.
 */
class SignalDeviceStore(context: Context) {
    /**
     * Private per-app file; user entries are named "<userId>:<name>" by scopedKey, and remote
     * identity and trust entries start with the local user id too, so deleteLocalState can drop
     * both with one prefix.
     */
    private val preferences =
        context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE)

    /**
     * Throws instead of returning null, so the encode calls that use it to bind records run only
     * once a device id is stored for the user.
     */
    fun deviceId(userId: String): String =
        preferences.getString(scopedKey(userId, "device_id"), null)
            ?: throw IllegalStateException("estado Signal local incompleto: device_id")

    /**
     * Creates a brand new device: fresh UUID, identity, signed prekey, Kyber prekey and 25
     * one-time prekeys, all written in one batch that overwrites earlier identity and prekey
     * records for the user. Passing recoveryOfDeviceId marks the new device as the replacement of
     * a lost one; null leaves any existing marker untouched.
     */
    fun prepareDevice(
        userId: String,
        deviceLabel: String,
        platform: String,
        recoveryOfDeviceId: String?
    ): Map<String, Any?> {
        // A new random id per call; it is also the first argument to StateCipher.encode for every
        // private record written below.
        val deviceId = UUID.randomUUID().toString()
        // nextInt(16380) yields 0 to 16379, so the registration id falls in 1 to 16380 and is
        // never zero.
        val registrationId = SecureRandom().nextInt(16380) + 1
        val identity =
            IdentityKeyPair.generate()
        val signedPreKeyId = Random.nextInt()
        val signedPreKeyPair = ECKeyPair.generate()
        // The signature covers the serialized public key and is made with the new identity's
        // private key, the same pairing buildRegistrationBundle uses when it repairs this record.
        val signedPreKey = SignedPreKeyRecord(
            signedPreKeyId,
            System.currentTimeMillis(),
            signedPreKeyPair,
            identity.privateKey.calculateSignature(signedPreKeyPair.publicKey.serialize()),
        )
        // Post-quantum prekey of type KYBER_1024, also signed by the identity over its serialized
        // public key; the bundle advertises it as kyber_1024.
        val kyberKeyPair = KEMKeyPair.generate(KEMKeyType.KYBER_1024)
        val kyberPreKey = KyberPreKeyRecord(
            Random.nextInt(),
            System.currentTimeMillis(),
            kyberKeyPair,
            identity.privateKey.calculateSignature(kyberKeyPair.publicKey.serialize()),
        )
        // Twenty-five keys, the same target size the refill in buildRegistrationBundle restores.
        val oneTimeKeys =
            (0 until 25).map {
                // Ids are taken modulo Int.MAX_VALUE, which is never negative, and raised to at
                // least 1, so every id lies between 1 and Int.MAX_VALUE - 1.
                PreKeyRecord(
                    (Random.nextInt() + it).mod(Int.MAX_VALUE)
                        .coerceAtLeast(1),
                    ECKeyPair.generate(),
                )
            }

        // The older backup entries are cleared in the same batch that writes the new identity, so
        // ensureIdentityKeyPair later has nothing to migrate from them.
        preferences.edit()
            .remove(scopedKey(userId, "identity_key_pair_backup"))
            .remove(scopedKey(userId, "identity_backup_device_id"))
            .apply {
                // Only a recovery writes the marker; while it exists resolveLocalDevice throws
                // DeviceKeyLostException and createDeviceAuthorization refuses to run, until
                // completeIdentityRecovery removes it.
                if (recoveryOfDeviceId != null) {
                    putString(scopedKey(userId, "recovery_of_device_id"), recoveryOfDeviceId)
                }
            }
            .putString(scopedKey(userId, "device_id"), deviceId)
            .putString(scopedKey(userId, "device_label"), deviceLabel)
            .putString(scopedKey(userId, "platform"), platform)
            .putInt(scopedKey(userId, "registration_id"), registrationId)
            .putString(
                scopedKey(userId, "identity_key_pair"),
                StateCipher.encode(deviceId, identity.serialize()),
            )
            .putString(
                scopedKey(userId, "identity_key_public"),
                Base64.encodeToString(identity.publicKey.serialize(), Base64.NO_WRAP),
            )
            .putInt(scopedKey(userId, "signed_prekey_id"), signedPreKey.id)
            .putString(
                scopedKey(userId, "signed_prekey_record"),
                StateCipher.encode(deviceId, signedPreKey.serialize()),
            )
            .putInt(scopedKey(userId, "kyber_prekey_id"), kyberPreKey.id)
            .putString(
                scopedKey(userId, "kyber_prekey_record"),
                StateCipher.encode(deviceId, kyberPreKey.serialize()),
            )
            .putString(
                scopedKey(userId, "one_time_prekeys"),
                oneTimeKeys.joinToString("\n") {
                    // One encoded record per line; loadOneTimePreKeys splits on lines and
                    // buildRegistrationBundle counts non-blank lines to spot unreadable ones.
                    StateCipher.encode(deviceId, it.serialize())
                },
            )
            .requireSignalPersistence("prepare_device")

        // Re-reads what was just stored instead of reusing the local objects, so the bundle comes
        // from the same path as later calls and its device_id check passes.
        return buildRegistrationBundle(userId, deviceId, deviceLabel, platform)
    }

    /**
     * Replaces an identity that can no longer be decoded, but only for the device id the caller
     * names as lost; a repeated call after a successful replacement returns the replacement's
     * bundle instead of creating yet another device.
     */
    fun recoverIdentity(
        userId: String,
        lostDeviceId: String,
        deviceLabel: String,
        platform: String,
    ): Map<String, Any?> {
        val recoveredFrom = preferences.getString(
            scopedKey(userId, "recovery_of_device_id"),
            null,
        )
        val storedDeviceId = preferences.getString(scopedKey(userId, "device_id"), null)
        // Cases: a marker equal to lostDeviceId plus a stored id means a repeat call; any other
        // marker, or a stored id other than lostDeviceId, means the local identity has moved on;
        // otherwise the current device is the lost one and its key must really be unreadable.
        when {
            recoveredFrom == lostDeviceId && storedDeviceId != null ->
                return buildRegistrationBundle(userId, storedDeviceId, "", "android")
            recoveredFrom != null || storedDeviceId != lostDeviceId ->
                throw IllegalArgumentException("La identidad local cambió.")
            else -> {
                try {
                    // Returns normally only when the identity still decodes; an unreadable
                    // identity surfaces as DeviceKeyLostException from ensureIdentityKeyPair
                    // through buildRegistrationBundle.
                    resolveLocalDevice(userId, deviceLabel, platform)
                } catch (error: DeviceKeyLostException) {
                    // An exception naming another device does not belong to this recovery, so it
                    // propagates unchanged.
                    if (error.deviceId != lostDeviceId) {
                        throw error
                    }
                    // Creates the replacement and stores lostDeviceId as its recovery marker.
                    return prepareDevice(userId, deviceLabel, platform, lostDeviceId)
                }
                // Reached only when resolveLocalDevice returned, meaning the old key is still
                // usable and no replacement is made.
                throw IllegalStateException("La identidad local sigue disponible.")
            }
        }
    }

    /**
     * Ends a recovery by removing the marker; the require stops a call for a device that is no
     * longer the stored one from clearing it.
     */
    fun completeIdentityRecovery(userId: String, deviceId: String) {
        require(preferences.getString(scopedKey(userId, "device_id"), null) == deviceId) {
            "La identidad local cambió."
        }
        preferences.edit()
            .remove(scopedKey(userId, "recovery_of_device_id"))
            .requireSignalPersistence("complete_identity_recovery")
    }

    /**
     * Reopens the stored device for a user, or creates one when the user has no identity at all.
     * The device id comes from device_id or from the identity envelope, and a pending recovery
     * marker aborts with DeviceKeyLostException carrying the lost device's id.
     */
    fun resolveLocalDevice(
        userId: String,
        deviceLabel: String,
        platform: String,
    ): Map<String, Any?> {
        // Blank stored ids count as absent so the envelope fallback can still find one.
        val storedDeviceId = preferences.getString(scopedKey(userId, "device_id"), null)
            ?.takeIf { it.isNotBlank() }
        // Without a stored device id, the id is recovered from the identity envelope prefix.
        val legacyDeviceId = storedDeviceId ?: preferences.getString(
            scopedKey(userId, "identity_key_pair"),
            null,
        )?.let { legacyIdentity ->
            when {
                // For both prefixes the id is the text between the prefix and the first colon, and
                // it is kept only if it parses as a UUID.
                legacyIdentity.startsWith(SECURE_STATE_PREFIX) ->
                    try {
                        // The UUID round trip returns the canonical lowercase form.
                        UUID.fromString(
                            legacyIdentity
                                .removePrefix(SECURE_STATE_PREFIX)
                                .substringBefore(":"),
                        ).toString()
                    } catch (error: IllegalArgumentException) {
                        // An unparsable id yields null and falls through to the create-or-fail
                        // branch below.
                        null
                    }
                legacyIdentity.startsWith(LEGACY_SECURE_STATE_PREFIX) ->
                    try {
                        UUID.fromString(
                            legacyIdentity
                                .removePrefix(LEGACY_SECURE_STATE_PREFIX)
                                .substringBefore(":"),
                        ).toString()
                    } catch (error: IllegalArgumentException) {
                        null
                    }
                else -> null
            }
        }
        return when {
            // A usable id exists, so the existing identity is reused rather than replaced.
            legacyDeviceId != null && legacyDeviceId.isNotBlank() -> {
                val recoveredFrom = preferences.getString(
                    scopedKey(userId, "recovery_of_device_id"),
                    null,
                )
                // An unfinished recovery is reported with the lost device's id, which
                // recoverIdentity compares against its argument.
                if (recoveredFrom != null) {
                    throw DeviceKeyLostException(recoveredFrom)
                }
                // Writes the id found in the envelope before buildRegistrationBundle, whose check
                // requires the stored device_id to equal the id passed in.
                if (storedDeviceId.isNullOrBlank()) {
                    preferences.edit()
                        .putString(scopedKey(userId, "device_id"), legacyDeviceId)
                        .requireSignalPersistence("restore_device_id")
                }
                buildRegistrationBundle(userId, legacyDeviceId, deviceLabel, platform)
            }
            else -> {
                // No id could be found by either route.
                val identityState = preferences.getString(
                    scopedKey(userId, "identity_key_pair"),
                    null,
                )
                // Refuses to create a new identity while an existing one is stored, since
                // prepareDevice would overwrite it.
                check(identityState.isNullOrBlank()) {
                    "El identificador de la identidad Signal guardada no está disponible."
                }
                prepareDevice(userId, deviceLabel, platform, null)
            }
        }
    }

    /**
     * Builds the public registration map for deviceId after repairing local state: it loads or
     * migrates the identity, regenerates an unreadable signed or Kyber prekey, and refills the
     * one-time pool. Any repaired record is persisted before the map is built.
     */
    fun buildRegistrationBundle(
        userId: String,
        deviceId: String,
        fallbackDeviceLabel: String,
        fallbackPlatform: String
    ): Map<String, Any?> {
        val signalDeviceId = preferences.getString(scopedKey(userId, "device_id"), null)
        // A null stored id also fails this check, so no bundle is built for a user without a
        // device.
        check(signalDeviceId == deviceId) {
            "device_id Signal no pertenece al usuario local."
        }

        // Throws DeviceKeyLostException when the identity cannot be decoded; recoverIdentity
        // depends on that.
        val identity = ensureIdentityKeyPair(userId, deviceId)

        // deserializeOrNull turns absent, blank or undecryptable records into null, which triggers
        // regeneration below.
        var signedPreKeyRecord = deserializeOrNull(
            preferences.getString(scopedKey(userId, "signed_prekey_record"), null),
            ::SignedPreKeyRecord,
        )
        if (signedPreKeyRecord == null) {
            val signedPreKeyPair = ECKeyPair.generate()
            val signedPreKeyId = Random.nextInt()
            val timestamp = System.currentTimeMillis()
            val signature = identity.privateKey.calculateSignature(
                signedPreKeyPair.publicKey.serialize(),
            )
            val signedPreKey = SignedPreKeyRecord(
                signedPreKeyId,
                timestamp,
                signedPreKeyPair,
                signature,
            )
            // Persisted before use so the next call reads this record back instead of generating
            // another one.
            preferences.edit()
                .putInt(scopedKey(userId, "signed_prekey_id"), signedPreKey.id)
                .putString(
                    scopedKey(userId, "signed_prekey_record"),
                    StateCipher.encode(deviceId, signedPreKey.serialize()),
                )
                .requireSignalPersistence("repair_signed_prekey")
            signedPreKeyRecord = signedPreKey
        }

        // Same repair rule as the signed prekey, using the Kyber record.
        var kyberPreKeyRecord = deserializeOrNull(
            preferences.getString(scopedKey(userId, "kyber_prekey_record"), null),
            ::KyberPreKeyRecord,
        )
        if (kyberPreKeyRecord == null) {
            val kyberKeyPair = KEMKeyPair.generate(KEMKeyType.KYBER_1024)
            val generated =
                KyberPreKeyRecord(
                    Random.nextInt(),
                    System.currentTimeMillis(),
                    kyberKeyPair,
                    identity.privateKey
                        .calculateSignature(
                            kyberKeyPair.publicKey.serialize(),
                        ),
                )
            // Written with its id in one batch, like the signed prekey above.
            preferences.edit()
                .putInt(scopedKey(userId, "kyber_prekey_id"), generated.id)
                .putString(
                    scopedKey(userId, "kyber_prekey_record"),
                    StateCipher.encode(this.deviceId(userId), generated.serialize()),
                )
                .requireSignalPersistence("ensure_kyber_prekey")
            kyberPreKeyRecord = generated
        }

        // Readable one-time prekeys only; lines that fail to decode are dropped here.
        var oneTimePreKeys = loadOneTimePreKeys(userId)
        // Counts stored non-blank lines so a difference from the readable list reveals records
        // that failed to decode.
        val storedOneTimePreKeyCount = preferences
            .getString(scopedKey(userId, "one_time_prekeys"), null)
            .orEmpty()
            .lineSequence()
            .count { it.isNotBlank() }
        // Tops the pool up to 25 keys when it is low or some stored records could not be read.
        if (oneTimePreKeys.size < 10 || oneTimePreKeys.size != storedOneTimePreKeyCount) {
            // Seeding the set with existing ids makes add reject repeats, so new ids differ from
            // kept ones and from each other. Example: 20 readable of 22 stored lines adds 5 keys
            // and the rewrite drops the 2 unreadable lines; 30 readable of 31 adds none but still
            // rewrites the 30.
            val usedIds = oneTimePreKeys.mapTo(mutableSetOf()) { it.id }
            oneTimePreKeys = oneTimePreKeys.toMutableList().also { keys ->
                while (keys.size < 25) {
                    val id = generateSequence { Random.nextInt() }
                        .first { usedIds.add(it) }
                    keys += PreKeyRecord(id, ECKeyPair.generate())
                }
            }
            // Rewrites the whole pool, not just the additions, which removes unreadable lines.
            preferences.edit()
                .putString(
                    scopedKey(userId, "one_time_prekeys"),
                    oneTimePreKeys.joinToString("\n") {
                        StateCipher.encode(this.deviceId(userId), it.serialize())
                    },
                )
                .requireSignalPersistence("replenish_one_time_prekeys")
        }

        // Identity data sits at the top level, the Kyber prekey is nested inside signed_prekey
        // where buildPreKeyBundle reads it, and one-time prekeys are a list of public halves.
        return mapOf(
            "device_id" to deviceId,
            "user_id" to userId,
            "identity_fingerprint" to StateCipher.fingerprint(identity.publicKey.serialize()),
            "device_label" to (preferences.getString(
                scopedKey(userId, "device_label"),
                null,
            ) ?: fallbackDeviceLabel),
            "platform" to (preferences.getString(
                scopedKey(userId, "platform"),
                null,
            ) ?: fallbackPlatform),
            "registration_id" to preferences.getInt(
                scopedKey(userId, "registration_id"),
                0,
            ),
            "identity_key_public" to Base64.encodeToString(
                identity.publicKey.serialize(),
                Base64.NO_WRAP,
            ),
            "signed_prekey" to mapOf(
                "prekey_id" to signedPreKeyRecord.id,
                "public_key" to Base64.encodeToString(
                    signedPreKeyRecord.keyPair.publicKey.serialize(),
                    Base64.NO_WRAP,
                ),
                "signature" to Base64.encodeToString(
                    signedPreKeyRecord.signature,
                    Base64.NO_WRAP,
                ),
                "kyber_prekey" to mapOf(
                    "prekey_id" to kyberPreKeyRecord.id,
                    "public_key" to Base64.encodeToString(
                        kyberPreKeyRecord.keyPair.publicKey.serialize(),
                        Base64.NO_WRAP,
                    ),
                    "signature" to Base64.encodeToString(
                        kyberPreKeyRecord.signature,
                        Base64.NO_WRAP,
                    ),
                    "metadata" to mapOf(
                        "source" to "libsignal_android",
                        "kem" to "kyber_1024",
                        "record_version" to 1,
                    ),
                ),
                "metadata" to mapOf(
                    "source" to "libsignal_android",
                    "record_version" to 1,
                ),
            ),
            "one_time_prekeys" to oneTimePreKeys.map(::toPreKeyJson),
            "metadata" to mapOf(
                "source" to "libsignal_android",
                "one_time_prekey_count" to oneTimePreKeys.size,
            ),
        )
    }

    /**
     * Appends exactly 25 new one-time prekeys to the stored pool whatever its size, and returns a
     * bundle listing only the new ones. The user is found through the stored device_id entry
     * matching localDeviceId.
     */
    fun replenishOneTimePreKeys(localDeviceId: String): Map<String, Any?> {
        val local = localContext(localDeviceId)
        // Unreadable stored lines are left out of the rewritten pool.
        val existing = loadOneTimePreKeys(local.userId)
        // Same distinct-id rule as buildRegistrationBundle: the set is seeded with existing ids,
        // so additions never reuse one.
        val usedIds = existing.mapTo(mutableSetOf()) { it.id }
        val additions = mutableListOf<PreKeyRecord>()
        while (additions.size < 25) {
            val id = generateSequence { Random.nextInt() }
                .first { usedIds.add(it) }
            additions += PreKeyRecord(id, ECKeyPair.generate())
        }
        // Saved before the bundle is built, so buildRegistrationBundle finds at least 25 keys with
        // a matching line count and its refill condition is normally false.
        preferences.edit()
            .putString(
                scopedKey(local.userId, "one_time_prekeys"),
                (existing + additions).joinToString("\n") {
                    StateCipher.encode(this.deviceId(local.userId), it.serialize())
                },
            )
            .requireSignalPersistence("replenish_one_time_prekeys_from_server_count")
        // The full bundle supplies identity and prekey fields; its one-time list and metadata are
        // then replaced by the additions.
        val bundle = buildRegistrationBundle(local.userId, local.deviceId, "", "android").toMutableMap()
        bundle["one_time_prekeys"] = additions.map(::toPreKeyJson)
        bundle["metadata"] = mapOf(
            "source" to "libsignal_android",
            "one_time_prekey_count" to additions.size,
            "replenished" to true,
        )
        return bundle
    }

    /**
     * Signs, with this device's identity key, a statement that targetDeviceId of the same account
     * owns targetIdentityKeyPublic; acceptDeviceAuthorization on other phones verifies it against
     * the author's stored identity.
     */
    fun createDeviceAuthorization(
        userId: String,
        authorDeviceId: String,
        targetDeviceId: String,
        targetIdentityKeyPublic: String,
    ): Map<String, Any?> {
        // localContext throws when authorDeviceId is not a stored local device, and the entry
        // found must belong to userId.
        require(
            localContext(authorDeviceId).userId == userId &&
                authorDeviceId != targetDeviceId,
        ) { "Los dispositivos deben ser distintos y pertenecer a la misma cuenta." }
        // No authorization while a recovery is pending, so a replacement identity cannot vouch for
        // other devices before completeIdentityRecovery.
        require(
            preferences.getString(scopedKey(userId, "recovery_of_device_id"), null) == null,
        ) { "Completa la recuperación de la identidad antes de autorizar otro teléfono." }
        // May migrate or re-save the identity as a side effect.
        val identity = ensureIdentityKeyPair(userId, authorDeviceId)
        // Throws IllegalArgumentException when either id is not a canonical UUID or the key is not
        // canonical Base64.
        val payload = buildAuthorizationPayload(
            userId = userId,
            authorDeviceId = authorDeviceId,
            targetDeviceId = targetDeviceId,
            targetIdentityKeyPublic = targetIdentityKeyPublic,
        )
        // Version 1 is the only version acceptDeviceAuthorization accepts.
        return mapOf(
            "version" to 1,
            "author_device_id" to authorDeviceId,
            "target_identity_key_public" to targetIdentityKeyPublic,
            "signature" to Base64.encodeToString(identity.privateKey.calculateSignature(payload), Base64.NO_WRAP),
        )
    }

    /**
     * Promotes a previously observed remote identity to trusted when the given fingerprint matches
     * the one computed from the stored key; fails when no key was stored or the fingerprints
     * differ.
     */
    fun markIdentityTrusted(
        remoteUserId: String,
        remoteDeviceId: String,
        fingerprint: String,
        localDeviceId: String,
    ): Map<String, Any?> {
        val local = localContext(localDeviceId)
        val address =
            protocolAddress(remoteUserId, remoteDeviceId)
        // The stored Base64 key is written by observeIdentity or acceptDeviceAuthorization;
        // devices never seen have none.
        val publicKeyEncoded = preferences.getString(identityKeyFor(local, address), null)
            ?: throw IllegalStateException("identidad Signal remota no encontrada.")
        val currentFingerprint =
            StateCipher.fingerprint(publicKeyEncoded.decodeBase64())
        // Only surrounding whitespace of the input is ignored.
        require(currentFingerprint == fingerprint.trim()) { "fingerprint Signal no coincide con la identidad local." }
        // Manual trust clears the changed timestamp and any authorized_by entry, so
        // buildRemoteDeviceInfo reports no authorizing device afterwards.
        preferences.edit()
            .putString(trustStateKey(local, address), TRUST_TRUSTED)
            .putString(trustFingerprintKey(local, address), currentFingerprint)
            .putLong(trustedAtKey(local, address), System.currentTimeMillis())
            .remove(trustChangedAtKey(local, address))
            .remove("${identityKeyFor(local, address)}:authorized_by")
            .requireSignalPersistence("mark_identity_trusted")
        // Empty recovery and authorization arguments skip both updates inside
        // buildRemoteDeviceInfo, so the result just reflects the state written above.
        return buildRemoteDeviceInfo(
            remoteUserId,
            remoteDeviceId,
            local.deviceId,
            "",
            emptyList(),
            "",
            emptyList(),
        )
    }

    /**
     * Records a remote device's published identity and says whether sending must wait for
     * fingerprint approval: true when the device claims recovery from an ancestor this phone
     * marked trusted or changed, or is already marked changed. Example: ancestor A trusted and new
     * device B unseen stores B as changed and returns true; no such ancestor stores unverified and
     * returns false.
     */
    fun observeIdentity(
        local: LocalContext,
        remoteUserId: String,
        remoteDeviceId: String,
        recoveryAncestorDeviceIds: List<String>,
        identityKeyPublic: String,
    ): Boolean {
        val address =
            protocolAddress(remoteUserId, remoteDeviceId)
        val identityKey =
            identityKeyFor(local, address)
        val previousIdentity =
            preferences.getString(identityKey, null)
        val previousTrustState = preferences.getString(trustStateKey(local, address), null)
        // An ancestor counts only if its own trust state here is trusted or changed; unseen or
        // unverified ancestors do not.
        val recoveredIdentity = recoveryAncestorDeviceIds.any { ancestorDeviceId ->
            val ancestorAddress =
                protocolAddress(
                    remoteUserId,
                    ancestorDeviceId,
                )
            val ancestorTrustState = preferences.getString(
                trustStateKey(local, ancestorAddress),
                null,
            )
            ancestorTrustState == TRUST_TRUSTED ||
                ancestorTrustState == TRUST_CHANGED
        }
        // A different key for an address that already has one is never accepted, even when that
        // address is trusted.
        if (previousIdentity != null && previousIdentity != identityKeyPublic) {
            throw IllegalStateException(
                "La huella Signal publicada no coincide con la identidad local.",
            )
        }
        // Trusted devices need no approval and their records are left untouched.
        if (previousTrustState == TRUST_TRUSTED) {
            return false
        }
        val trustState = if (recoveredIdentity) {
            TRUST_CHANGED
        } else {
            TRUST_UNVERIFIED
        }
        // Writes on first sight, or when a recovery claim moves the state, e.g. unverified to
        // changed; an unverified device seen again without recovery keeps its record.
        if (
            previousIdentity == null ||
            (
                recoveredIdentity &&
                    previousTrustState != trustState
                )
        ) {
            // Parsing through IdentityKey rejects malformed keys before anything is written, and
            // the re-encoded form is what gets stored.
            val publicKey = Base64.encodeToString(
                IdentityKey(identityKeyPublic.decodeBase64()).serialize(),
                Base64.NO_WRAP,
            )
            preferences.edit()
                .putString(identityKey, publicKey)
                .putString(trustStateKey(local, address), trustState)
                .putString(
                    trustFingerprintKey(local, address),
                    StateCipher.fingerprint(publicKey.decodeBase64()),
                )
                .apply {
                    if (trustState == TRUST_CHANGED) {
                        putLong(trustChangedAtKey(local, address), System.currentTimeMillis())
                    }
                }
                .requireSignalPersistence("observe_recovered_identity")
        }
        // A device already marked changed keeps requiring approval even when this call found no
        // recovered ancestor.
        return recoveredIdentity || previousTrustState == TRUST_CHANGED
    }

    /**
     * Marks a remote device trusted when one of its authorizations is validly signed by another
     * trusted device of the same remote user. Does nothing for empty input or an already trusted
     * target, and throws when the offered key conflicts with a recorded one.
     */
    fun acceptDeviceAuthorization(
        local: LocalContext,
        remoteUserId: String,
        remoteDeviceId: String,
        remoteIdentityKeyPublic: String,
        authorizations: List<Any?>,
    ) {
        if (authorizations.isEmpty() || remoteIdentityKeyPublic.isBlank()) {
            return
        }
        val address =
            protocolAddress(remoteUserId, remoteDeviceId)
        val identityKey =
            identityKeyFor(local, address)
        // A recorded key that differs from the offered one is a hard failure, not a skipped
        // authorization.
        preferences.getString(identityKey, null)
            ?.takeIf { it != remoteIdentityKeyPublic }
            ?.let {
                throw IllegalStateException(
                    "La huella Signal publicada no coincide con la identidad local.",
                )
            }
        if (
            preferences.getString(
                trustStateKey(local, address),
                null,
            ) == TRUST_TRUSTED
        ) {
            return
        }
        // A trusted device of the same account may vouch for the new identity with a signature.
        for (item in authorizations.filterIsInstance<Map<*, *>>()) {
            // Compared by equals against the Int 1, so values such as 1L or "1" are skipped.
            if (item["version"] != 1) {
                continue
            }
            val authorDeviceId = item["author_device_id"] as? String ?: continue
            // A device cannot vouch for itself.
            if (authorDeviceId == remoteDeviceId) {
                continue
            }
            val authorAddress =
                protocolAddress(remoteUserId, authorDeviceId)
            // The author must already be trusted here, so trust only spreads from devices this
            // phone trusts.
            if (
                preferences.getString(
                    trustStateKey(local, authorAddress),
                    null,
                ) != TRUST_TRUSTED
            ) {
                continue
            }
            // The author's stored key is the one the signature is checked against.
            val authorIdentity = preferences.getString(
                identityKeyFor(local, authorAddress),
                null,
            ) ?: continue
            val signature = item["signature"] as? String ?: continue
            // Any exception while building or verifying, such as a bad UUID, key or Base64 text,
            // counts as a failed signature and the loop moves on.
            val accepted = runCatching {
                // Rebuilt from local values, so the signature must cover exactly this user,
                // author, target and key.
                val signedMessage = buildAuthorizationPayload(
                    userId = remoteUserId,
                    authorDeviceId = authorDeviceId,
                    targetDeviceId = remoteDeviceId,
                    targetIdentityKeyPublic = remoteIdentityKeyPublic,
                )
                IdentityKey(authorIdentity.decodeBase64()).publicKey
                    .verifySignature(signedMessage, signature.decodeBase64())
            }.getOrDefault(false)
            if (accepted) {
                // The first valid authorization wins; it stores the key, records which device
                // vouched and clears the changed timestamp.
                preferences.edit()
                    .putString(identityKey, remoteIdentityKeyPublic)
                    .putString(
                        trustStateKey(local, address),
                        TRUST_TRUSTED,
                    )
                    .putString(
                        trustFingerprintKey(local, address),
                        StateCipher.fingerprint(remoteIdentityKeyPublic.decodeBase64()),
                    )
                    .putLong(trustedAtKey(local, address), System.currentTimeMillis())
                    .putString("$identityKey:authorized_by", authorDeviceId)
                    .remove(trustChangedAtKey(local, address))
                    .requireSignalPersistence("accept_signal_device_authorization")
                return
            }
        }
    }

    /**
     * Returns the ids of listed devices that have no session with this device yet, applying each
     * device's authorizations and recovery metadata along the way; a pending recovery approval
     * throws and aborts the whole call.
     */
    fun getDevicesNeedingSession(
        localDeviceId: String,
        devices: List<Map<String, Any?>>
    ): Map<String, Any?> {
        val local = localContext(localDeviceId)
        // Session lookups go through a store scoped to the local user and device over the same
        // preferences.
        val store = PreferenceSignalStore(preferences, local.userId, local.deviceId)
        return mapOf(
            "device_ids" to devices.mapNotNull { raw ->
                processDeviceAuthorizations(local, raw)
                val recipientUserId = raw.requireString("user_id")
                val recipientDeviceId = raw.requireString("device_id")
                val address =
                    protocolAddress(recipientUserId, recipientDeviceId)
                if (!store.containsSession(address)) {
                    recipientDeviceId
                } else {
                    null
                }
            },
        )
    }

    /**
     * Sets up a session to the given remote device from its published bundle through sendSession
     * and reports it as stored.
     */
    fun storePreKeyBundle(
        userId: String,
        deviceId: String,
        registrationId: Int,
        identityKeyPublic: String,
        signedPreKey: Map<String, Any?>,
        preKeyMap: Map<String, Any?>?
    ): Map<String, Any?> {
        // Null picks the first stored device_id entry of any user; with several users stored,
        // which one wins depends on the map's iteration order.
        val local = localContext(null)
        val store = PreferenceSignalStore(preferences, local.userId, local.deviceId)
        val address =
            protocolAddress(userId, deviceId)
        sendSession(
            address = address,
            bundle = buildPreKeyBundle(
                registrationId = registrationId,
                identityKeyPublic = identityKeyPublic,
                signedPreKeyMap = signedPreKey,
                preKeyMap = preKeyMap,
            ),
            store = store,
            localAddress = protocolAddress(
                local.userId,
                local.deviceId,
            ),
        )
        return mapOf(
            "user_id" to userId,
            "device_id" to deviceId,
            "stored" to true,
        )
    }

    /**
     * Encrypts one UTF-8 text separately for every listed device and returns one item per device
     * in input order, each with message type, Base64 ciphertext and whether the session had to be
     * rebuilt.
     */
    fun encryptMessages(localDeviceId: String, plainText: String, devices: List<Map<String, Any?>>): Map<String, Any?> {
        val local = localContext(localDeviceId)
        val store = PreferenceSignalStore(preferences, local.userId, local.deviceId)
        val localAddress = protocolAddress(local.userId, local.deviceId)
        // All authorizations and recovery checks run before any encryption, so a device needing
        // approval aborts the call before any ciphertext is produced.
        devices.forEach { device ->
            processDeviceAuthorizations(local, device)
        }
        return mapOf("items" to devices.map { device ->
            val recipientUserId = device.requireString("user_id")
            val recipientDeviceId = device.requireString("device_id")
            val remoteAddress =
                protocolAddress(recipientUserId, recipientDeviceId)
            // Parsed for every device, even those with sessions, because encryptWithRecovery may
            // need it to rebuild.
            val bundle = buildPreKeyBundle(
                registrationId = device.requireInt("registration_id"),
                identityKeyPublic = device.requireString("identity_key_public"),
                signedPreKeyMap = device.requireMap("signed_prekey"),
                preKeyMap = device.requireMapOrNull("one_time_prekey"),
            )
            // First contact builds the session from the bundle, after which libsignal sends prekey
            // messages until the peer replies.
            if (!store.containsSession(remoteAddress)) {
                sendSession(remoteAddress, bundle, store, localAddress)
            }
            val encoded = encryptWithRecovery(
                remoteAddress,
                localAddress,
                bundle,
                store,
                plainText.toByteArray(Charsets.UTF_8),
            )
            mapOf("user_id" to recipientUserId, "device_id" to recipientDeviceId, "message_type" to encoded.messageType, "ciphertext" to Base64.encodeToString(encoded.ciphertext, Base64.NO_WRAP), "metadata" to mapOf("source" to "libsignal_android", "ciphertext_type" to encoded.ciphertextType, "session_rebuilt" to encoded.sessionRebuilt))
        })
    }

    /**
     * Result of one encryption; ciphertextType keeps libsignal's numeric type next to its wire
     * name.
     */
    private data class EncryptedSignalMessage(
        val messageType: String,
        val ciphertextType: Int,
        val ciphertext: ByteArray,
        val sessionRebuilt: Boolean,
    )

    /**
     * Processes the remote bundle with SessionBuilder, which saves the new session in store and
     * throws when the bundle is rejected.
     */
    private fun sendSession(
        address: SignalProtocolAddress,
        bundle: PreKeyBundle,
        store: PreferenceSignalStore,
        localAddress: SignalProtocolAddress,
    ) {
        SessionBuilder(store, address, localAddress)
            .process(bundle)
    }

    // Rebuilds the session once from the bundle when the stored session is missing or unreadable.
    private fun encryptWithRecovery(
        address: SignalProtocolAddress,
        localAddress: SignalProtocolAddress,
        bundle: PreKeyBundle,
        store: PreferenceSignalStore,
        plainBytes: ByteArray,
    ): EncryptedSignalMessage {
        // First attempt with whatever session the store holds.
        val encrypted = runCatching {
            SessionCipher(store, localAddress, address).encrypt(plainBytes)
        }.getOrElse { error ->
            val sessionBroken = error is NoSessionException ||
                error is AEADBadTagException ||
                error is StoreStateException ||
                error is KeyPermanentlyInvalidatedException ||
                error.message.orEmpty().lowercase().let {
                    (it.contains("session") && it.contains("not found")) ||
                        it.contains("no session") || it.contains("sin sesion") ||
                        it.contains("sin sesión")
                }
            // Failures not recognised as a missing or unreadable session, by exception type or by
            // English or Spanish message text, are rethrown untouched.
            if (!sessionBroken) {
                throw error
            }
            // The old session is deleted before rebuilding; a failure in the retry propagates, so
            // each message gets at most one rebuild.
            store.deleteSession(address)
            sendSession(address, bundle, store, localAddress)
            return SessionCipher(
                store,
                localAddress,
                address,
            ).encrypt(plainBytes).wire(sessionRebuilt = true)
        }
        return encrypted.wire(sessionRebuilt = false)
    }

    /**
     * Maps libsignal's message type to the names decryptMessage accepts; any other type throws
     * through error.
     */
    private fun CiphertextMessage.wire(sessionRebuilt: Boolean) =
        EncryptedSignalMessage(
            messageType = when (type) {
                CiphertextMessage.WHISPER_TYPE -> "signal_message"
                CiphertextMessage.PREKEY_TYPE -> "prekey_signal_message"
                else -> error("ciphertext Signal no soportado: ${type}")
            },
            ciphertextType = type,
            ciphertext = serialize(),
            sessionRebuilt = sessionRebuilt,
        )

    /**
     * Decrypts one incoming ciphertext for a local device: prekey_signal_message can create the
     * session, signal_message needs an existing one, and the plaintext is read as UTF-8.
     */
    fun decryptMessage(localDeviceId: String, senderUserId: String, senderDeviceId: String, messageType: String, ciphertext: String): Map<String, Any?> {
        val local = localContext(localDeviceId)
        val store = PreferenceSignalStore(preferences, local.userId, local.deviceId)
        val localAddress = protocolAddress(local.userId, local.deviceId)
        val remoteAddress =
            protocolAddress(senderUserId, senderDeviceId)
        val cipher = SessionCipher(store, localAddress, remoteAddress)
        val plaintext = when (messageType) {
            "prekey_signal_message" ->
                cipher.decrypt(PreKeySignalMessage(ciphertext.decodeBase64()))
            "signal_message" ->
                cipher.decrypt(SignalMessage(ciphertext.decodeBase64()))
            else -> throw IllegalArgumentException("message_type Signal no soportado: ${messageType}")
        }
        return mapOf("plain_text" to String(plaintext, Charsets.UTF_8), "sender_user_id" to senderUserId, "sender_device_id" to senderDeviceId)
    }

    /**
     * Removes every entry whose key starts with the user id and a colon, covering scoped entries
     * and this user's remote identity and trust entries; the colon keeps user "ab" from matching
     * "abc".
     */
    fun deleteLocalState(userId: String) {
        val prefix = "$userId:"
        // Keys are read from preferences.all before the batch is committed, so that snapshot is
        // what gets removed.
        preferences.edit().apply {
            preferences.all.keys
                .filter { it.startsWith(prefix) }
                .forEach { remove(it) }
        }.requireSignalPersistence("delete_local_state")
    }

    /**
     * Applies one remote device's metadata: first its authorizations, then its recovery claim, and
     * throws when observeIdentity says the new fingerprint needs approval. Acceptance runs first
     * so a validly authorized device is already trusted and observeIdentity then returns false.
     */
    @Suppress("UNCHECKED_CAST")
    fun processDeviceAuthorizations(local: LocalContext, device: Map<String, Any?>) {
        val deviceMetadata = device.requireMapOrNull("metadata")
        // Missing metadata or a non-list value means no authorizations.
        val authorizations = deviceMetadata?.get("device_authorizations") as? List<Any?> ?: emptyList()
        if (authorizations.isNotEmpty()) {
            acceptDeviceAuthorization(
                local,
                device.requireString("user_id"),
                device.requireString("device_id"),
                device.requireString("identity_key_public"),
                authorizations,
            )
        }
        // The ancestor list is the direct predecessor followed by any older ids; non-string
        // entries are dropped.
        val recoveredFrom = deviceMetadata?.get("recovery_of_device_id") as? String
        val ancestors = deviceMetadata
            ?.get("recovery_ancestor_device_ids")
            ?.let { it as? List<Any?> }
            ?.filterIsInstance<String>()
            .orEmpty()
        // Without a non-blank recovery id the identity is not observed here at all.
        val recoveryApprovalRequired = !recoveredFrom.isNullOrBlank() && observeIdentity(
            local,
            device.requireString("user_id"),
            device.requireString("device_id"),
            listOf(recoveredFrom) + ancestors,
            device.requireString("identity_key_public"),
        )
        if (recoveryApprovalRequired) {
            error("Verifica la huella nueva del contacto antes de enviar.")
        }
    }

    /**
     * Reports trust for one remote device after applying its authorizations and recovery claim,
     * without throwing when approval is needed; devices never seen come back as trust_state
     * unknown with an empty fingerprint.
     */
    fun buildRemoteDeviceInfo(
        userId: String,
        deviceId: String,
        localDeviceId: String,
        recoveredFromId: String,
        recoveredAncestorIds: List<String>,
        advertisedIdentity: String,
        deviceAuthorizations: List<Any?>,
    ): Map<String, Any?> {
        val local = localContext(localDeviceId)
        val address =
            protocolAddress(userId, deviceId)
        acceptDeviceAuthorization(local, userId, deviceId, advertisedIdentity, deviceAuthorizations)
        // Blank ids or keys skip the recovery observation, as markIdentityTrusted's call does.
        if (recoveredFromId.isNotBlank() && advertisedIdentity.isNotBlank()) {
            observeIdentity(local, userId, deviceId, listOf(recoveredFromId) + recoveredAncestorIds, advertisedIdentity)
        }
        val identityKeyPublic = preferences.getString(identityKeyFor(local, address), null)
        if (identityKeyPublic.isNullOrBlank()) {
            return mapOf("user_id" to userId, "device_id" to deviceId, "local_device_id" to local.deviceId, "trust_state" to "unknown", "fingerprint" to "", "metadata" to mapOf("reason" to "remote_identity_not_seen"))
        }
        // A stored identity without a trust entry is reported as unverified.
        val trustState = preferences.getString(
            trustStateKey(local, address),
            TRUST_UNVERIFIED,
        ) ?: TRUST_UNVERIFIED
        // authorized_by is shown only for trusted devices, and changed_at is 0 when never set.
        return mapOf("user_id" to userId, "device_id" to deviceId, "local_device_id" to local.deviceId, "trust_state" to trustState, "fingerprint" to StateCipher.fingerprint(identityKeyPublic.decodeBase64()), "metadata" to mapOf("recovery_of_device_id" to recoveredFromId.takeIf { it.isNotBlank() }, "authorized_by_device_id" to preferences.getString("${identityKeyFor(local, address)}:authorized_by", null).takeIf { trustState == TRUST_TRUSTED }, "changed_at" to preferences.getLong(trustChangedAtKey(local, address), 0L)))
    }

    /**
     * Any non-null value is converted with toString and trimmed, so 42 becomes "42" while "  "
     * throws.
     */
    private fun Map<String, Any?>.requireString(name: String): String =
        this[name]?.toString()?.trim().takeUnless(String?::isNullOrEmpty)
            ?: throw IllegalArgumentException("$name requerido")

    /**
     * Numbers are truncated by toInt, e.g. 3.9 gives 3; strings are trimmed and must be plain
     * integers.
     */
    private fun Map<String, Any?>.requireInt(name: String): Int {
        val value = this[name]
        return when (value) {
            is Number -> value.toInt()
            is String -> value.trim().toIntOrNull()
            else -> null
        } ?: throw IllegalArgumentException("$name requerido")
    }

    /**
     * The cast is unchecked, so key and value types are not verified.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.requireMap(name: String): Map<String, Any?> =
        this[name] as? Map<String, Any?> ?: throw IllegalArgumentException("$name requerido")

    /**
     * Absent is allowed; present but not a map is rejected.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>.requireMapOrNull(name: String): Map<String, Any?>? =
        when (val value = this[name]) {
            null -> null
            is Map<*, *> -> value as Map<String, Any?>
            else -> throw IllegalArgumentException("$name invalido")
        }

    /**
     * Base64.decode throws IllegalArgumentException on malformed text.
     */
    private fun String.decodeBase64(): ByteArray =
        Base64.decode(this, Base64.NO_WRAP)

    /**
     * localContext finds devices by keys of this form ending in ":device_id".
     */
    private fun scopedKey(userId: String, name: String): String = "$userId:$name"

    private fun encodeBase64Utf8(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /**
     * Every device maps to the name "userId:deviceId" with fixed device number 1;
     * buildPreKeyBundle also uses 1, so the two must stay in step.
     */
    private fun protocolAddress(userId: String, deviceId: String): SignalProtocolAddress =
        SignalProtocolAddress("$userId:$deviceId", 1)

    /**
     * Builds the exact bytes signed and verified for device authorizations: a fixed label line,
     * then user, author, target and Base64 key joined by newlines. Signer and verifier must
     * produce identical text.
     */
    private fun buildAuthorizationPayload(
        userId: String,
        authorDeviceId: String,
        targetDeviceId: String,
        targetIdentityKeyPublic: String,
    ): ByteArray {
        // UUID.fromString throws on malformed ids, and the round-trip comparison also rejects
        // uppercase or other non-canonical spellings, so one id has one payload.
        require(
            UUID.fromString(authorDeviceId).toString() == authorDeviceId &&
                UUID.fromString(targetDeviceId).toString() == targetDeviceId,
        ) { "Identificador Signal inválido." }
        // Re-encoding the parsed key and comparing rejects non-canonical Base64 and keys that do
        // not parse.
        val identity = IdentityKey(targetIdentityKeyPublic.decodeBase64()).serialize()
        val encodedIdentity = Base64.encodeToString(identity, Base64.NO_WRAP)
        require(encodedIdentity == targetIdentityKeyPublic) { "Identidad Signal inválida." }
        return listOf("Acme Signal device authorization v1", userId, authorDeviceId, targetDeviceId, encodedIdentity).joinToString("\n").toByteArray(Charsets.UTF_8)
    }

    /**
     * The address name is Base64-encoded so the colons inside "userId:deviceId" cannot mix with
     * the separators; the four helpers below differ only in namespace.
     */
    private fun identityKeyFor(local: LocalContext, target: SignalProtocolAddress) =
        "${local.userId}:${local.deviceId}:$IDENTITY_KEY_NAMESPACE:${encodeBase64Utf8(target.name)}:${target.deviceId}"

    private fun trustStateKey(local: LocalContext, target: SignalProtocolAddress) =
        "${local.userId}:${local.deviceId}:$TRUST_STATE_NAMESPACE:${encodeBase64Utf8(target.name)}:${target.deviceId}"

    private fun trustFingerprintKey(local: LocalContext, target: SignalProtocolAddress) =
        "${local.userId}:${local.deviceId}:$TRUST_FINGERPRINT_NAMESPACE:${encodeBase64Utf8(target.name)}:${target.deviceId}"

    private fun trustChangedAtKey(local: LocalContext, target: SignalProtocolAddress) =
        "${local.userId}:${local.deviceId}:$TRUST_CHANGED_AT_NAMESPACE:${encodeBase64Utf8(target.name)}:${target.deviceId}"

    private fun trustedAtKey(local: LocalContext, target: SignalProtocolAddress) =
        "${local.userId}:${local.deviceId}:$TRUST_TRUSTED_AT_NAMESPACE:${encodeBase64Utf8(target.name)}:${target.deviceId}"

    // Picks the first stored "<userId>:device_id" entry, matching its value when a device id is given.
    fun localContext(deviceId: String?): LocalContext {
        // Keys such as recovery_of_device_id end in "_device_id", not ":device_id", so they never
        // match.
        val entry = preferences.all.entries.firstOrNull { (key, value) ->
            key.endsWith(":device_id") &&
                (deviceId == null || value?.toString() == deviceId)
        } ?: throw IllegalStateException("dispositivo Signal local no encontrado.")
        // The user id is the key without its suffix, as scopedKey wrote it.
        val userId = entry.key.removeSuffix(":device_id")
        // A blank value is treated as broken local state.
        val storedDeviceId = entry.value?.toString()?.trim().orEmpty()
        if (storedDeviceId.isEmpty()) {
            throw IllegalStateException("device_id Signal local invalido.")
        }
        return LocalContext(userId, storedDeviceId)
    }

    // Re-encrypts the identity for this device when its stored envelope is outdated or bound to another device.
    private fun ensureIdentityKeyPair(
        userId: String,
        deviceId: String,
    ): IdentityKeyPair {
        val encodedIdentity = preferences.getString(
            scopedKey(userId, "identity_key_pair"),
            null,
        )
        // A missing or unreadable identity is reported as lost under the requested device id.
        val identityKeyPair = deserializeOrNull(
            encodedIdentity,
            ::IdentityKeyPair,
        ) ?: throw DeviceKeyLostException(deviceId)
        // Compared with the cached public key to detect a stale cache.
        val serializedPublicKey = Base64.encodeToString(
            identityKeyPair.publicKey.serialize(),
            Base64.NO_WRAP,
        )
        val publicKeyKey = scopedKey(userId, "identity_key_public")
        val legacyIdentityBackupKey =
            scopedKey(userId, "identity_key_pair_backup")
        val legacyIdentityBackupDeviceIdKey =
            scopedKey(userId, "identity_backup_device_id")
        // Only the SECURE_STATE_PREFIX form yields an id here; the legacy prefix leaves it null
        // and so always forces migration.
        val identityDeviceId = encodedIdentity
            ?.takeIf { it.startsWith(SECURE_STATE_PREFIX) }
            ?.let { identity ->
                try {
                    UUID.fromString(
                        identity.removePrefix(SECURE_STATE_PREFIX).substringBefore(":"),
                    ).toString()
                } catch (error: IllegalArgumentException) {
                    null
                }
            }
        // Example: an envelope bound to device A read while deviceId is B is rewritten for B, and
        // an envelope without the current prefix is rewritten too.
        val identityNeedsMigration = encodedIdentity != null &&
            (
                !encodedIdentity.startsWith(SECURE_STATE_PREFIX) ||
                    identityDeviceId != deviceId
            )
        // Writes happen only when something is out of date, so the common path only reads.
        val mustPersist = identityNeedsMigration ||
            preferences.getString(publicKeyKey, null) != serializedPublicKey ||
            preferences.contains(legacyIdentityBackupKey) ||
            preferences.contains(legacyIdentityBackupDeviceIdKey)
        if (mustPersist.not()) {
            return identityKeyPair
        }
        val editor = preferences.edit()
            .putString(
                publicKeyKey,
                serializedPublicKey,
            )
            .remove(legacyIdentityBackupKey)
            .remove(legacyIdentityBackupDeviceIdKey)
        // Re-encodes the decoded identity under deviceId; the key pair itself never changes here.
        if (identityNeedsMigration) {
            editor.putString(
                scopedKey(userId, "identity_key_pair"),
                StateCipher.encode(deviceId, identityKeyPair.serialize()),
            )
        }
        editor.requireSignalPersistence("preserve_signal_identity")
        return identityKeyPair
    }

    /**
     * Returns readable one-time prekeys in stored order; a missing or blank entry gives an empty
     * list and undecodable lines are skipped.
     */
    private fun loadOneTimePreKeys(userId: String): List<PreKeyRecord> =
        preferences.getString(scopedKey(userId, "one_time_prekeys"), null)
            .orEmpty()
            .takeIf(String::isNotBlank)
            ?.lineSequence()
            ?.mapNotNull { deserializeOrNull(it, ::PreKeyRecord) }
            ?.toList()
            .orEmpty()

    /**
     * Turns a published bundle map into libsignal's PreKeyBundle; the one-time prekey is optional
     * and the Kyber prekey is read from inside the signed_prekey map, matching what
     * buildRegistrationBundle publishes.
     */
    private fun buildPreKeyBundle(
        registrationId: Int,
        identityKeyPublic: String,
        signedPreKeyMap: Map<String, Any?>,
        preKeyMap: Map<String, Any?>?,
    ): PreKeyBundle {
        // Without a one-time prekey the bundle gets id -1 and a null key.
        val preKeyId = preKeyMap?.requireInt("prekey_id") ?: -1
        val preKeyPublic = preKeyMap?.let {
            ECPublicKey(it.requireString("public_key").decodeBase64())
        }
        val kyberPreKeyMap = signedPreKeyMap.requireMap("kyber_prekey")
        val signedPreKeyId = signedPreKeyMap.requireInt("prekey_id")
        val signedPreKeyPublic = ECPublicKey(
            signedPreKeyMap.requireString("public_key").decodeBase64(),
        )
        val signedPreKeySignature =
            signedPreKeyMap.requireString("signature").decodeBase64()
        val identityKey =
            IdentityKey(identityKeyPublic.decodeBase64())
        val kyberPreKeyId = kyberPreKeyMap.requireInt("prekey_id")
        val kyberPreKeyPublic =
            KEMPublicKey(kyberPreKeyMap.requireString("public_key").decodeBase64())
        val kyberPreKeySignature =
            kyberPreKeyMap.requireString("signature").decodeBase64()
        // Device number 1 matches protocolAddress.
        return PreKeyBundle(
            registrationId,
            1,
            preKeyId,
            preKeyPublic,
            signedPreKeyId,
            signedPreKeyPublic,
            signedPreKeySignature,
            identityKey,
            kyberPreKeyId,
            kyberPreKeyPublic,
            kyberPreKeySignature,
        )
    }

    /**
     * Public half only, in the same Base64 form as the other published keys.
     */
    private fun toPreKeyJson(preKey: PreKeyRecord): Map<String, Any?> =
        mapOf(
            "prekey_id" to preKey.id,
            "public_key" to Base64.encodeToString(preKey.keyPair.publicKey.serialize(), Base64.NO_WRAP),
            "metadata" to mapOf("source" to "libsignal_android", "record_version" to 1),
        )

    // Returns null for blank, undecryptable or invalid stored records.
    fun <T> deserializeOrNull(encoded: String?, decode: (ByteArray) -> T): T? {
        // Null or blank input returns before StateCipher is called.
        if (encoded == null || encoded.isBlank()) {
            return null
        }
        // Only the listed exceptions become null; any other failure while decoding or parsing
        // propagates.
        return try {
            decode(StateCipher.decode(encoded))
        } catch (error: AEADBadTagException) {
            null
        } catch (error: StoreStateException) {
            null
        } catch (error: KeyPermanentlyInvalidatedException) {
            null
        } catch (error: IllegalArgumentException) {
            null
        } catch (error: InvalidKeyException) {
            null
        }
    }

    /**
     * The three TRUST_ values are the only trust states stored; buildRemoteDeviceInfo reports
     * unknown for devices never seen, and that value is never stored.
     */
    companion object {
        private const val STORE_NAME = "acme_secure_signal_v1"
        private const val IDENTITY_KEY_NAMESPACE = "identity"
        private const val TRUST_STATE_NAMESPACE = "trust"
        private const val TRUST_FINGERPRINT_NAMESPACE = "trust_fingerprint"
        private const val TRUST_CHANGED_AT_NAMESPACE = "trust_changed_at"
        private const val TRUST_TRUSTED_AT_NAMESPACE = "trust_trusted_at"
        private const val TRUST_UNVERIFIED = "unverified"
        private const val TRUST_TRUSTED = "trusted"
        private const val TRUST_CHANGED = "changed"
        /**
         * resolveLocalDevice reads a device id after either prefix, but ensureIdentityKeyPair
         * counts only SECURE_STATE_PREFIX as current.
         */
        private const val LEGACY_SECURE_STATE_PREFIX = "ks3:"
        private const val SECURE_STATE_PREFIX = "ks2:"
    }
}
