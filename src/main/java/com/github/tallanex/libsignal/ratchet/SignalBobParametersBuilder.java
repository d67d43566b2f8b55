/*
 * Collects the six keys of a SignalBobParameters through chained setters and passes them to its
 * constructor in build(). Each setter overwrites its field and returns the same builder, so calls
 * can come in any order and a later call for the same key replaces the earlier one. The two peer
 * keys can be given either as a ready SignalIdentityPublicKey or as a ByteBuffer. A ByteBuffer is
 * wrapped through ProtobufLazyMixin.ofBuffer and SignalIdentityPublicKey.ofDirect, the same path
 * SignalBobParametersSpec.decode uses for fields 5 and 6.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalBobParametersBuilder {
    private SignalIdentityKeyPair ourIdentityKey;
    private SignalIdentityKeyPair ourSignedPreKey;
    private SignalIdentityKeyPair ourOneTimePreKey;
    private SignalIdentityKeyPair ourRatchetKey;
    private SignalIdentityPublicKey theirIdentityKey;
    private SignalIdentityPublicKey theirBaseKey;

    /**
     * Starts with every key unset, so build() on a fresh builder passes six nulls to the
     * constructor.
     */
    public SignalBobParametersBuilder() {
        this.ourIdentityKey = null;
        this.ourSignedPreKey = null;
        this.ourOneTimePreKey = null;
        this.ourRatchetKey = null;
        this.theirIdentityKey = null;
        this.theirBaseKey = null;
    }

    public SignalBobParametersBuilder ourIdentityKey(SignalIdentityKeyPair ourIdentityKey) {
        this.ourIdentityKey = ourIdentityKey;
        return this;
    }

    public SignalBobParametersBuilder ourSignedPreKey(SignalIdentityKeyPair ourSignedPreKey) {
        this.ourSignedPreKey = ourSignedPreKey;
        return this;
    }

    public SignalBobParametersBuilder ourOneTimePreKey(SignalIdentityKeyPair ourOneTimePreKey) {
        this.ourOneTimePreKey = ourOneTimePreKey;
        return this;
    }

    public SignalBobParametersBuilder ourRatchetKey(SignalIdentityKeyPair ourRatchetKey) {
        this.ourRatchetKey = ourRatchetKey;
        return this;
    }

    /**
     * Wraps the raw buffer rather than parsing it, in the same way the decoder builds field 5 from
     * bytes.
     */
    public SignalBobParametersBuilder theirIdentityKey(ByteBuffer theirIdentityKey) {
        this.theirIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirIdentityKey));
        return this;
    }

    public SignalBobParametersBuilder theirIdentityKey(SignalIdentityPublicKey theirIdentityKey) {
        this.theirIdentityKey = theirIdentityKey;
        return this;
    }

    public SignalBobParametersBuilder theirBaseKey(ByteBuffer theirBaseKey) {
        this.theirBaseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirBaseKey));
        return this;
    }

    public SignalBobParametersBuilder theirBaseKey(SignalIdentityPublicKey theirBaseKey) {
        this.theirBaseKey = theirBaseKey;
        return this;
    }

    /**
     * Nothing is validated: missing keys reach the constructor as null. The fields are not
     * cleared, so one builder can produce several objects that share the same keys.
     */
    public SignalBobParameters build() {
        return new SignalBobParameters(ourIdentityKey, ourSignedPreKey, ourOneTimePreKey, ourRatchetKey, theirIdentityKey, theirBaseKey);
    }
}
