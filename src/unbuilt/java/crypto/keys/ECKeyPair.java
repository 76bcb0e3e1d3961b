/*
 * Pairs an EC public key handle with its private key handle and gives the pair value semantics.
 * Equality checks each handle with Preconditions.areEqual, and the hash combines the two handles'
 * hashes with the usual 31 multiplier.
 */
package crypto.keys;

import checks.Preconditions;

public final class ECKeyPair {
    public final PublicKeyHandle publicKey;
    public final PrivateKeyHandle privateKey;

    public ECKeyPair(PublicKeyHandle publicKeyHandle, PrivateKeyHandle privateKeyHandle) {
        this.publicKey = publicKeyHandle;
        this.privateKey = privateKeyHandle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ECKeyPair)) {
            return false;
        }
        ECKeyPair eCKeyPair = (ECKeyPair) obj;
        if (!Preconditions.areEqual(this.publicKey, eCKeyPair.publicKey)) {
            return false;
        }
        if (!Preconditions.areEqual(this.privateKey, eCKeyPair.privateKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both handles are dereferenced here, so this throws NullPointerException if either field
        // is null.
        return (this.publicKey.hashCode() * 31) + this.privateKey.hashCode();
    }

    @Override
    public final String toString() {
        return "ECKeyPair(publicKey=" + this.publicKey + ", privateKey=" + this.privateKey + ")";
    }
}
