package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.devices.SignalDeviceConsistencyCommitment;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;

/**
 * A device consistency message: the generation of a commitment and the signature over it by the
 * device's identity key.
 */
public final class SignalDeviceConsistencyMessage extends SignalPlaintextMessage {
    final int generation;
    final byte[] signature;

    public SignalDeviceConsistencyMessage(int generation, byte[] signature) {
        this.generation = generation;
        this.signature = signature;
    }

    /**
     * Signs the 64-byte commitment digest with the identity private key. Each signature uses a
     * fresh random nonce, so two calls for one commitment give different signatures.
     */
    public SignalDeviceConsistencyMessage(SignalDeviceConsistencyCommitment commitment, SignalIdentityKeyPair identityKeyPair) {
        this(commitment.generation(), SignalXEdDSA.sign(identityKeyPair.privateKey(), commitment.toSerialized()));
    }
}
