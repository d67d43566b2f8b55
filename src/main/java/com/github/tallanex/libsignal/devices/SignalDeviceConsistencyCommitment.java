package com.github.tallanex.libsignal.devices;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * A commitment to the identity keys of all the devices of a user at one generation: a SHA-512
 * digest over the generation and the keys, taken in sorted order so that their order does not
 * matter.
 */
public final class SignalDeviceConsistencyCommitment {
    private final int generation;
    private final byte[] serialized;

    public SignalDeviceConsistencyCommitment(int generation, List<SignalIdentityPublicKey> identityKeys) {
        try {
            var digest = MessageDigest.getInstance("SHA-512");
            // The generation goes in first as 4 big-endian bytes, e.g. 1 becomes 00 00 00 01.
            digest.update(ByteBuffer.allocate(Integer.BYTES).putInt(generation).array());
            // Keys are hashed in their 33-byte serialized form in unsigned byte order, so input
            // order never matters. Duplicates are hashed twice, and an empty list hashes the
            // generation alone.
            identityKeys.stream()
                    .map(SignalIdentityPublicKey::toSerialized)
                    .sorted(Arrays::compareUnsigned)
                    .forEach(digest::update);
            this.generation = generation;
            this.serialized = digest.digest();
        } catch (NoSuchAlgorithmException exception) {
            throw new UnsupportedOperationException("Missing SHA-512 implementation", exception);
        }
    }

    public int generation() {
        return generation;
    }

    /**
     * Returns the internal array; changing it changes this commitment.
     */
    public byte[] toSerialized() {
        return serialized;
    }
}
