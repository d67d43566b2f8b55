/*
 * Collects a sequence number and three local key halves, each with a public and a private part,
 * then builds a SignalPendingKeyExchange from them. Each key can be given either as a ready key
 * object or as a ByteBuffer, which is wrapped through ProtobufLazyMixin.ofBuffer and the key
 * type's ofDirect. Setters return the builder so calls can be chained in any order, and the last
 * call for a field wins.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalPendingKeyExchangeBuilder {
    /**
     * Defaults to 0 when the sequence setter is never called.
     */
    private int sequence;
    private SignalIdentityPublicKey localBaseKey;
    private SignalIdentityPrivateKey localBaseKeyPrivate;
    private SignalIdentityPublicKey localRatchetKey;
    private SignalIdentityPrivateKey localRatchetKeyPrivate;
    private SignalIdentityPublicKey localIdentityKey;
    private SignalIdentityPrivateKey localIdentityKeyPrivate;

    public SignalPendingKeyExchangeBuilder() {
        this.sequence = 0;
        this.localBaseKey = null;
        this.localBaseKeyPrivate = null;
        this.localRatchetKey = null;
        this.localRatchetKeyPrivate = null;
        this.localIdentityKey = null;
        this.localIdentityKeyPrivate = null;
    }

    public SignalPendingKeyExchangeBuilder sequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    /**
     * The ByteBuffer overload wraps the buffer through ProtobufLazyMixin.ofBuffer and ofDirect,
     * while the overload below stores the given object as it is.
     */
    public SignalPendingKeyExchangeBuilder localBaseKey(ByteBuffer localBaseKey) {
        this.localBaseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(localBaseKey));
        return this;
    }

    public SignalPendingKeyExchangeBuilder localBaseKey(SignalIdentityPublicKey localBaseKey) {
        this.localBaseKey = localBaseKey;
        return this;
    }

    /**
     * Public and private halves are set independently, so nothing here checks that a private key
     * belongs to the matching public key.
     */
    public SignalPendingKeyExchangeBuilder localBaseKeyPrivate(ByteBuffer localBaseKeyPrivate) {
        this.localBaseKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(localBaseKeyPrivate));
        return this;
    }

    public SignalPendingKeyExchangeBuilder localBaseKeyPrivate(SignalIdentityPrivateKey localBaseKeyPrivate) {
        this.localBaseKeyPrivate = localBaseKeyPrivate;
        return this;
    }

    public SignalPendingKeyExchangeBuilder localRatchetKey(ByteBuffer localRatchetKey) {
        this.localRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(localRatchetKey));
        return this;
    }

    public SignalPendingKeyExchangeBuilder localRatchetKey(SignalIdentityPublicKey localRatchetKey) {
        this.localRatchetKey = localRatchetKey;
        return this;
    }

    public SignalPendingKeyExchangeBuilder localRatchetKeyPrivate(ByteBuffer localRatchetKeyPrivate) {
        this.localRatchetKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(localRatchetKeyPrivate));
        return this;
    }

    public SignalPendingKeyExchangeBuilder localRatchetKeyPrivate(SignalIdentityPrivateKey localRatchetKeyPrivate) {
        this.localRatchetKeyPrivate = localRatchetKeyPrivate;
        return this;
    }

    public SignalPendingKeyExchangeBuilder localIdentityKey(ByteBuffer localIdentityKey) {
        this.localIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(localIdentityKey));
        return this;
    }

    public SignalPendingKeyExchangeBuilder localIdentityKey(SignalIdentityPublicKey localIdentityKey) {
        this.localIdentityKey = localIdentityKey;
        return this;
    }

    public SignalPendingKeyExchangeBuilder localIdentityKeyPrivate(ByteBuffer localIdentityKeyPrivate) {
        this.localIdentityKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(localIdentityKeyPrivate));
        return this;
    }

    public SignalPendingKeyExchangeBuilder localIdentityKeyPrivate(SignalIdentityPrivateKey localIdentityKeyPrivate) {
        this.localIdentityKeyPrivate = localIdentityKeyPrivate;
        return this;
    }

    /**
     * Any key that was never set is passed as null. build can be called more than once, and each
     * call creates a new exchange object from the current field values in constructor order.
     */
    public SignalPendingKeyExchange build() {
        return new SignalPendingKeyExchange(sequence, localBaseKey, localBaseKeyPrivate, localRatchetKey, localRatchetKeyPrivate, localIdentityKey, localIdentityKeyPrivate);
    }
}
