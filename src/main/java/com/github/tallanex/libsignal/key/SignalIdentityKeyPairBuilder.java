/*
 * Collects an identity public key and private key, either as ready key objects or as raw byte
 * buffers, and combines them into a key pair. Each setter returns the builder, so calls can be
 * chained.
 */
package com.github.tallanex.libsignal.key;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalIdentityKeyPairBuilder {
    private SignalIdentityPublicKey publicKey;
    private SignalIdentityPrivateKey privateKey;

    public SignalIdentityKeyPairBuilder() {
        this.publicKey = null;
        this.privateKey = null;
    }

    /**
     * The buffer is turned into bytes by the protobuf helper and wrapped directly as a public key.
     * A later call to either publicKey overload replaces the earlier value.
     */
    public SignalIdentityKeyPairBuilder publicKey(ByteBuffer publicKey) {
        this.publicKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(publicKey));
        return this;
    }

    public SignalIdentityKeyPairBuilder publicKey(SignalIdentityPublicKey publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public SignalIdentityKeyPairBuilder privateKey(ByteBuffer privateKey) {
        this.privateKey = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(privateKey));
        return this;
    }

    public SignalIdentityKeyPairBuilder privateKey(SignalIdentityPrivateKey privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    /**
     * No check is made here, so an unset key reaches the pair as null.
     */
    public SignalIdentityKeyPair build() {
        return new SignalIdentityKeyPair(publicKey, privateKey);
    }
}
