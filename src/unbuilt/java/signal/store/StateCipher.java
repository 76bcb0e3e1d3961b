/*
 * Turns Signal state bytes into a stored string and back, using AES-GCM keys held in the Android
 * Keystore. encryptState finds or creates a key under an alias built from the device UUID. It
 * returns "ks2:" + deviceId + ":" + IV + ":" + ciphertext, with both binary parts Base64 encoded
 * without line wraps. decryptState reads the prefix to choose the alias: one fixed alias for ks1,
 * a per-device alias for ks2, and that alias plus ":identity_backup" for ks3. It then splits the
 * IV from the ciphertext and decrypts; a value with no known prefix is read as plain Base64.
 * fingerprint stands apart and only hashes bytes for display, while checked exceptions from both
 * cipher methods escape undeclared through sneakyThrow.
 */
package signal.store;

import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import app.secure.storage.StoreStateException;

import checks.Preconditions;

import collections.CollectionJoiner;

import text.StringTrimmer;

import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class StateCipher {
  private static final String STATE_KEY_LEGACY = "ks1:";

  private static final String STATE_KEY_PROFILE = "ks2:";

  private static final String STATE_KEY_RECOVERY = "ks3:";

  /**
   * Decrypts a value stored as "ksN:[deviceId:]iv:ciphertext" with the matching Android Keystore key.
   * Values without a known prefix are plain Base64.
   */
  public static byte[] decryptState(String value) {
    try {
      Preconditions.checkParameterNotNull("value", value);
      // Yields whichever of the three prefixes the value starts with, or null when none matches,
      // so a value like "AAEC" takes the plain Base64 path below.
      String prefix = (StringTrimmer.startsWith(value, STATE_KEY_RECOVERY, false)) ? STATE_KEY_RECOVERY : (StringTrimmer.startsWith(value, STATE_KEY_PROFILE, false)) ? STATE_KEY_PROFILE : StringTrimmer.startsWith(value, STATE_KEY_LEGACY, false) ? STATE_KEY_LEGACY : null;
      if (prefix == null) {
        // Unprefixed values are returned as their decoded bytes with no decryption and no Keystore
        // access.
        byte[] plain = Base64.decode(value, 2);
        Preconditions.checkExpressionNotNull("decode(...)", plain);
        return plain;
      }
      boolean isLegacy = prefix.equals(STATE_KEY_LEGACY);
      String payload = StringTrimmer.removePrefix(value, prefix);
      String alias;
      if (!isLegacy) {
        // For ks2 and ks3 the device id sits before the first colon; UUID.fromString throws
        // IllegalArgumentException when it is not a UUID, which aborts the decrypt.
        String deviceId = StringTrimmer.substringBefore(payload, ":");
        boolean isRecovery = prefix.equals(STATE_KEY_RECOVERY);
        UUID uuid = UUID.fromString(deviceId);
        // The alias embeds the parsed UUID's toString, which is lower-case canonical, so it
        // matches the alias encryptState builds for the same id even if the stored id differs in
        // case.
        alias = "garrirex_secure_signal_v1_state:" + uuid + (isRecovery ? ":identity_backup" : "");
      } else {
        alias = "garrirex_secure_signal_v1_state";
      }
      if (!isLegacy) {
        // Drops the device id so that payload is "iv:ciphertext" on every branch.
        payload = StringTrimmer.substringAfter(payload, ":");
      }
      int separator = StringTrimmer.indexOf(6, payload, ":", false);
      // The colon must leave both sides non-empty: for "AB:" it sits at the last index and for
      // ":AB" at index 0, and both are rejected.
      if (separator <= 0 || separator >= StringTrimmer.lastIndex(payload)) {
        throw new IllegalArgumentException("estado Signal cifrado invalido");
      }
      String ivText = payload.substring(0, separator);
      Preconditions.checkExpressionNotNull("substring(...)", ivText);
      byte[] iv = Base64.decode(ivText, 2);
      Preconditions.checkExpressionNotNull("decode(...)", iv);
      String cipherText = payload.substring(separator + 1);
      Preconditions.checkExpressionNotNull("substring(...)", cipherText);
      byte[] encrypted = Base64.decode(cipherText, 2);
      Preconditions.checkExpressionNotNull("decode(...)", encrypted);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      KeyStore.SecretKeyEntry entry = null;
      // getEntry returns null for an unknown alias, so a missing key falls through to the
      // StoreStateException below.
      KeyStore.Entry storedEntry = keyStore.getEntry(alias, null);
      if (storedEntry instanceof KeyStore.SecretKeyEntry) {
        entry = (KeyStore.SecretKeyEntry) storedEntry;
      }
      if (entry != null) {
        SecretKey secretKey = entry.getSecretKey();
        if (secretKey != null) {
          // Mode 2 is DECRYPT_MODE; the 128-bit tag length and the stored IV must match
          // encryption, otherwise doFinal fails authentication and throws.
          cipher.init(2, secretKey, new GCMParameterSpec(128, iv));
          byte[] decrypted = cipher.doFinal(encrypted);
          Preconditions.checkExpressionNotNull("doFinal(...)", decrypted);
          return decrypted;
        }
      }
      throw new StoreStateException("Falta la clave local de Signal.");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Always writes the ks2 format under the non-recovery alias; this method never produces ks1 or
   * ks3 values.
   */
  public static String encryptState(String deviceId, byte[] bytes) {
    try {
      Preconditions.checkParameterNotNull("bytes", bytes);
      Preconditions.checkParameterNotNull("deviceId", deviceId);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      String alias = "garrirex_secure_signal_v1_state:" + UUID.fromString(deviceId);
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      KeyStore.SecretKeyEntry entry = null;
      keyStore.load(null);
      KeyStore.Entry storedEntry = keyStore.getEntry(alias, null);
      if (storedEntry instanceof KeyStore.SecretKeyEntry) {
        entry = (KeyStore.SecretKeyEntry) storedEntry;
      }
      SecretKey secretKey;
      if (entry != null) {
        secretKey = entry.getSecretKey();
        Preconditions.checkExpressionNotNull("getSecretKey(...)", secretKey);
      } else {
        // First use for a device creates the key: purposes 3 are encrypt and decrypt, GCM without
        // padding, and randomized encryption is required, so the provider chooses the IV.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(alias, 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setRandomizedEncryptionRequired(true).build();
        Preconditions.checkExpressionNotNull("build(...)", keySpec);
        keyGenerator.init(keySpec);
        secretKey = keyGenerator.generateKey();
        Preconditions.checkExpressionNotNull("generateKey(...)", secretKey);
      }
      // Mode 1 is ENCRYPT_MODE; no IV is passed, so getIV returns the one the cipher generated,
      // and that IV must be stored for decryption.
      cipher.init(1, secretKey);
      byte[] iv = cipher.getIV();
      byte[] encrypted = cipher.doFinal(bytes);
      Preconditions.checkNotNull(iv);
      String ivText = Base64.encodeToString(iv, 2);
      Preconditions.checkExpressionNotNull("encodeToString(...)", ivText);
      Preconditions.checkNotNull(encrypted);
      String cipherText = Base64.encodeToString(encrypted, 2);
      Preconditions.checkExpressionNotNull("encodeToString(...)", cipherText);
      // deviceId is written exactly as given; decryptState re-parses it through UUID, so the alias
      // still matches.
      return "ks2:" + deviceId + ":" + ivText + ":" + cipherText;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /** SHA-256 of the bytes as upper-case hex, split into groups of four characters separated by spaces. */
  public static String fingerprint(byte[] bytes) throws IOException, NoSuchAlgorithmException {
    // Any byte array, empty included, gives a 32-byte digest.
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
    Preconditions.checkNotNull(digest);
    StringBuilder sb = new StringBuilder();
    sb.append((CharSequence) "");
    int count = 0;
    for (byte b : digest) {
      count++;
      if (count > 1) {
        sb.append((CharSequence) "");
      }
      // Each byte becomes two upper-case hex digits under Locale.US, so the 32 digest bytes give
      // 64 characters.
      sb.append((CharSequence) String.format(Locale.US, "%02X", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
    }
    sb.append((CharSequence) "");
    String hex = sb.toString();
    Preconditions.checkParameterNotNull("<this>", hex);
    int length = hex.length();
    // Ceiling of length / 4: 64 characters give 16 chunks.
    int chunkCount = length / 4 + (length % 4 != 0 ? 1 : 0);
    ArrayList chunks = new ArrayList(chunkCount);
    int start = 0;
    while (start >= 0 && start < length) {
      // The last chunk is cut at length when fewer than four characters remain.
      int end = start + 4;
      if (end < 0 || end > length) {
        end = length;
      }
      CharSequence chunk = hex.subSequence(start, end);
      Preconditions.checkParameterNotNull("it", chunk);
      chunks.add(chunk.toString());
      start = end;
    }
    // Chunks are joined with single spaces, giving a result shaped like "AB12 CD34 …".
    return CollectionJoiner.joinToString(chunks, " ", null, null, null, 62);
  }

  /** Rethrows any throwable, checked ones included, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original throwable is thrown unchanged; the
    // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }
}
