/*
 * Collects the six inputs of a SignalAliceParameters, namely our identity and base key pairs and
 * their identity, signed pre-key, one-time pre-key and ratchet public keys, and hands them to its
 * constructor in build. Each of the four remote keys can be given either as a parsed public key or
 * as a raw ByteBuffer, which is parsed at the moment the setter is called. Setters return the
 * builder for chaining, and a later call replaces an earlier value.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalAliceParametersBuilder {
    private SignalIdentityKeyPair ourIdentityKey;
    private SignalIdentityKeyPair ourBaseKey;
    private SignalIdentityPublicKey theirIdentityKey;
    private SignalIdentityPublicKey theirSignedPreKey;
    private SignalIdentityPublicKey theirOneTimePreKey;
    private SignalIdentityPublicKey theirRatchetKey;

    /**
     * All fields start null, and build passes any that were never set straight through as null;
     * nothing here checks which ones are required.
     */
    public SignalAliceParametersBuilder() {
        this.ourIdentityKey = null;
        this.ourBaseKey = null;
        this.theirIdentityKey = null;
        this.theirSignedPreKey = null;
        this.theirOneTimePreKey = null;
        this.theirRatchetKey = null;
    }

    public SignalAliceParametersBuilder ourIdentityKey(SignalIdentityKeyPair ourIdentityKey) {
        this.ourIdentityKey = ourIdentityKey;
        return this;
    }

    public SignalAliceParametersBuilder ourBaseKey(SignalIdentityKeyPair ourBaseKey) {
        this.ourBaseKey = ourBaseKey;
        return this;
    }

    /**
     * Parses right away: ofBuffer turns the ByteBuffer into bytes and ofDirect reads them as a
     * public key, so the parse happens in this call, not in build.
     */
    public SignalAliceParametersBuilder theirIdentityKey(ByteBuffer theirIdentityKey) {
        this.theirIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirIdentityKey));
        return this;
    }

    public SignalAliceParametersBuilder theirIdentityKey(SignalIdentityPublicKey theirIdentityKey) {
        this.theirIdentityKey = theirIdentityKey;
        return this;
    }

    public SignalAliceParametersBuilder theirSignedPreKey(ByteBuffer theirSignedPreKey) {
        this.theirSignedPreKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirSignedPreKey));
        return this;
    }

    public SignalAliceParametersBuilder theirSignedPreKey(SignalIdentityPublicKey theirSignedPreKey) {
        this.theirSignedPreKey = theirSignedPreKey;
        return this;
    }

    public SignalAliceParametersBuilder theirOneTimePreKey(ByteBuffer theirOneTimePreKey) {
        this.theirOneTimePreKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirOneTimePreKey));
        return this;
    }

    public SignalAliceParametersBuilder theirOneTimePreKey(SignalIdentityPublicKey theirOneTimePreKey) {
        this.theirOneTimePreKey = theirOneTimePreKey;
        return this;
    }

    public SignalAliceParametersBuilder theirRatchetKey(ByteBuffer theirRatchetKey) {
        this.theirRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(theirRatchetKey));
        return this;
    }

    public SignalAliceParametersBuilder theirRatchetKey(SignalIdentityPublicKey theirRatchetKey) {
        this.theirRatchetKey = theirRatchetKey;
        return this;
    }

    /**
     * Each call creates a new SignalAliceParameters from the current field values, so the builder
     * can keep being changed and built again afterwards.
     */
    public SignalAliceParameters build() {
        return new SignalAliceParameters(
                ourIdentityKey,
                ourBaseKey,
                theirIdentityKey,
                theirSignedPreKey,
                theirOneTimePreKey,
                theirRatchetKey);
    }
}
