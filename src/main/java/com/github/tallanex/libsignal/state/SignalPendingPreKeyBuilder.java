/*
 * Collects the three optional fields of a SignalPendingPreKey and builds one from them; every
 * field starts as null until its setter is called.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalPendingPreKeyBuilder {
    private Integer preKeyId;
    private SignalIdentityPublicKey baseKey;
    private Integer signedKeyId;

    public SignalPendingPreKeyBuilder() {
        this.preKeyId = null;
        this.baseKey = null;
        this.signedKeyId = null;
    }

    public SignalPendingPreKeyBuilder preKeyId(Integer preKeyId) {
        this.preKeyId = preKeyId;
        return this;
    }

    /**
     * Wraps the buffer with ProtobufLazyMixin.ofBuffer and turns it into a public key with
     * ofDirect, the same path SignalPendingPreKeySpec uses when decoding.
     */
    public SignalPendingPreKeyBuilder baseKey(ByteBuffer baseKey) {
        this.baseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(baseKey));
        return this;
    }

    public SignalPendingPreKeyBuilder baseKey(SignalIdentityPublicKey baseKey) {
        this.baseKey = baseKey;
        return this;
    }

    public SignalPendingPreKeyBuilder signedKeyId(Integer signedKeyId) {
        this.signedKeyId = signedKeyId;
        return this;
    }

    /**
     * Setters may be called in any order and repeated, and the last value wins; unset fields reach
     * the record as null.
     */
    public SignalPendingPreKey build() {
        return new SignalPendingPreKey(this.preKeyId, this.baseKey, this.signedKeyId);
    }
}
