/*
 * Holds one session message in one of two forms. The four-argument constructor leaves version and
 * mac null. The other computes an HMAC-SHA256 with the given key over the local and then the
 * remote serialized identity key, the version byte, and SignalMessageSpec's encoding of this
 * object.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A message of a session. A message that is built, not decoded, also keeps its version and its
 * MAC over both identity keys, the version byte and the encoded message.
 */
public final class SignalMessage {
    final Integer version;
    final SignalIdentityPublicKey senderRatchetKey;
    final Integer counter;
    final Integer previousCounter;
    final byte[] ciphertext;
    final byte[] mac;

    public SignalMessage(SignalIdentityPublicKey senderRatchetKey, Integer counter, Integer previousCounter, byte[] ciphertext) {
        this.version = null;
        this.senderRatchetKey = senderRatchetKey;
        this.counter = counter;
        this.previousCounter = previousCounter;
        this.ciphertext = ciphertext;
        this.mac = null;
    }

    public SignalMessage(Mac hmacSha256, Integer version, SignalIdentityPublicKey senderRatchetKey, Integer counter, Integer previousCounter, byte[] ciphertext, SignalIdentityPublicKey localIdentityKey, SignalIdentityPublicKey remoteIdentityKey, SecretKeySpec macKey) {
        this.version = version;
        this.senderRatchetKey = senderRatchetKey;
        this.counter = counter;
        this.previousCounter = previousCounter;
        this.ciphertext = ciphertext;
        // Every other field is assigned before encode(this) runs, so the encoding sees their final
        // values; mac is still null at that point.
        try {
            // init resets the Mac, so one instance can serve many messages in turn, though not two
            // threads at once.
            hmacSha256.init(macKey);
        } catch (InvalidKeyException exception) {
            throw new IllegalArgumentException("Invalid mac key", exception);
        }
        hmacSha256.update(localIdentityKey.toSerialized());
        hmacSha256.update(remoteIdentityKey.toSerialized());
        // Only the low byte of version is hashed, so 3 gives 0x03; a null version throws
        // NullPointerException here.
        hmacSha256.update(version.byteValue());
        hmacSha256.update(SignalMessageSpec.encode(this));
        this.mac = hmacSha256.doFinal();
    }
}
