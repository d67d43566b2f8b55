/*
 * Collects the id, identity key pair and signature of a signed key pair and builds it without
 * validation, so unset values reach the result as 0 or null.
 */
package com.github.tallanex.libsignal.key;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalSignedKeyPairBuilder {
    private int id;
    private SignalIdentityKeyPair keyPair;
    private byte[] signature;

    public SignalSignedKeyPairBuilder() {
        this.id = 0;
        this.keyPair = null;
        this.signature = null;
    }

    public SignalSignedKeyPairBuilder id(int id) {
        this.id = id;
        return this;
    }

    public SignalSignedKeyPairBuilder keyPair(SignalIdentityKeyPair keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    /**
     * The buffer form is turned into a byte array by the protobuf helper. The byte-array overload
     * below stores the given array reference directly, without copying.
     */
    public SignalSignedKeyPairBuilder signature(ByteBuffer signature) {
        this.signature = ProtobufLazyMixin.ofBuffer(signature);
        return this;
    }

    public SignalSignedKeyPairBuilder signature(byte[] signature) {
        this.signature = signature;
        return this;
    }

    public SignalSignedKeyPair build() {
        return new SignalSignedKeyPair(id, keyPair, signature);
    }
}
