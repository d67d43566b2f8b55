/*
 * Collects a pre-key id and an identity key pair, then builds a pre-key pair without any checks.
 * An unset id stays 0 and an unset key pair stays null.
 */
package com.github.tallanex.libsignal.key;

public class SignalPreKeyPairBuilder {
    private int id;
    private SignalIdentityKeyPair keyPair;

    public SignalPreKeyPairBuilder() {
        this.id = 0;
        this.keyPair = null;
    }

    public SignalPreKeyPairBuilder id(int id) {
        this.id = id;
        return this;
    }

    public SignalPreKeyPairBuilder keyPair(SignalIdentityKeyPair keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    public SignalPreKeyPair build() {
        return new SignalPreKeyPair(id, keyPair);
    }
}
