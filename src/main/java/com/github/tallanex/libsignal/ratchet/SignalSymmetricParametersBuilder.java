/*
 * Gathers the base, ratchet and identity keys of both sides and passes them to
 * SignalSymmetricParameters in build(), ours first and then theirs. Each setter stores its
 * argument and returns this, so calls chain in any order and a repeated call replaces the earlier
 * value. Each of the three peer keys has two setters: one takes a SignalIdentityPublicKey
 * directly, and the other wraps a ByteBuffer through ProtobufLazyMixin.ofBuffer and
 * SignalIdentityPublicKey.ofDirect. Anything not set is passed as null.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalSymmetricParametersBuilder {
    private SignalIdentityKeyPair ourBaseKey;
    private SignalIdentityKeyPair ourRatchetKey;
    private SignalIdentityKeyPair ourIdentityKey;
    private SignalIdentityPublicKey theirBaseKey;
    private SignalIdentityPublicKey theirRatchetKey;
    private SignalIdentityPublicKey theirIdentityKey;

    /**
     * Every key starts as null, so build() on a fresh builder gives parameters with all six keys
     * null.
     */
    public SignalSymmetricParametersBuilder() {
        this.ourBaseKey = null;
        this.ourRatchetKey = null;
        this.ourIdentityKey = null;
        this.theirBaseKey = null;
        this.theirRatchetKey = null;
        this.theirIdentityKey = null;
    }

    public SignalSymmetricParametersBuilder ourBaseKey(SignalIdentityKeyPair ourBaseKey) {
        this.ourBaseKey = ourBaseKey;
        return this;
    }

    public SignalSymmetricParametersBuilder ourRatchetKey(SignalIdentityKeyPair ourRatchetKey) {
        this.ourRatchetKey = ourRatchetKey;
        return this;
    }

    public SignalSymmetricParametersBuilder ourIdentityKey(SignalIdentityKeyPair ourIdentityKey) {
        this.ourIdentityKey = ourIdentityKey;
        return this;
    }

    /**
     * The buffer is wrapped, not parsed, at this point, just as SignalBobParametersSpec.decode
     * builds peer keys from bytes.
     */
    public SignalSymmetricParametersBuilder theirBaseKey(ByteBuffer theirBaseKey) {
        this.theirBaseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirBaseKey));
        return this;
    }

    public SignalSymmetricParametersBuilder theirBaseKey(SignalIdentityPublicKey theirBaseKey) {
        this.theirBaseKey = theirBaseKey;
        return this;
    }

    public SignalSymmetricParametersBuilder theirRatchetKey(ByteBuffer theirRatchetKey) {
        this.theirRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirRatchetKey));
        return this;
    }

    public SignalSymmetricParametersBuilder theirRatchetKey(SignalIdentityPublicKey theirRatchetKey) {
        this.theirRatchetKey = theirRatchetKey;
        return this;
    }

    public SignalSymmetricParametersBuilder theirIdentityKey(ByteBuffer theirIdentityKey) {
        this.theirIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirIdentityKey));
        return this;
    }

    public SignalSymmetricParametersBuilder theirIdentityKey(SignalIdentityPublicKey theirIdentityKey) {
        this.theirIdentityKey = theirIdentityKey;
        return this;
    }

    /**
     * The arguments go in the order our base, ratchet and identity keys, then their base, ratchet
     * and identity keys. The fields are not cleared afterwards, so the builder can be reused.
     */
    public SignalSymmetricParameters build() {
        return new SignalSymmetricParameters(ourBaseKey, ourRatchetKey, ourIdentityKey, theirBaseKey, theirRatchetKey, theirIdentityKey);
    }
}
