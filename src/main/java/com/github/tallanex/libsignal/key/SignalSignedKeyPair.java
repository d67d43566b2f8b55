package com.github.tallanex.libsignal.key;

/**
 * A signed pre-key: an id, its key pair and the signature over its public key.
 */
public final class SignalSignedKeyPair implements SignalKeyPair {
    final int id;
    final SignalIdentityKeyPair keyPair;
    final byte[] signature;

    /**
     * The signature is stored as given; nothing here checks it against the public key or checks
     * its length.
     */
    public SignalSignedKeyPair(int id, SignalIdentityKeyPair keyPair, byte[] signature) {
        this.id = id;
        this.keyPair = keyPair;
        this.signature = signature;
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
