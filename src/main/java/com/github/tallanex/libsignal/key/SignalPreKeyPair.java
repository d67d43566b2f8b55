/*
 * Joins a pre-key id to an identity key pair and forwards publicKey and privateKey to that pair,
 * so it can be used wherever a SignalKeyPair is expected.
 */
package com.github.tallanex.libsignal.key;

/**
 * A one-time pre-key: an id and its key pair.
 */
public final class SignalPreKeyPair implements SignalKeyPair {
    final int id;
    final SignalIdentityKeyPair keyPair;

    public SignalPreKeyPair(int id, SignalIdentityKeyPair keyPair) {
        this.id = id;
        this.keyPair = keyPair;
    }

    @Override
    public SignalIdentityPublicKey publicKey() {
        return keyPair.publicKey();
    }

    @Override
    public SignalIdentityPrivateKey privateKey() {
        return keyPair.privateKey();
    }
}
