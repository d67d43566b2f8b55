/*
 * Collects the eight values of a SignalPreKeyBundle through chained setters and passes them to its
 * constructor in build. The integer fields are primitives that start at 0, and the key and
 * signature fields start as null. Any value that is never set therefore reaches the bundle as 0 or
 * null, and build performs no check on them.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalPreKeyBundleBuilder {
    private int registrationId;
    private int deviceId;
    private int preKeyId;
    private SignalIdentityPublicKey preKeyPublic;
    private int signedPreKeyId;
    private SignalIdentityPublicKey signedPreKeyPublic;
    private byte[] signedPreKeySignature;
    private SignalIdentityPublicKey identityKey;

    public SignalPreKeyBundleBuilder() {
        this.registrationId = 0;
        this.deviceId = 0;
        this.preKeyId = 0;
        this.preKeyPublic = null;
        this.signedPreKeyId = 0;
        this.signedPreKeyPublic = null;
        this.signedPreKeySignature = null;
        this.identityKey = null;
    }

    public SignalPreKeyBundleBuilder registrationId(int registrationId) {
        this.registrationId = registrationId;
        return this;
    }

    public SignalPreKeyBundleBuilder deviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SignalPreKeyBundleBuilder preKeyId(int preKeyId) {
        this.preKeyId = preKeyId;
        return this;
    }

    /**
     * Each key setter has two overloads. The ByteBuffer one wraps the buffer with
     * ProtobufLazyMixin.ofBuffer and builds a public key with ofDirect; the other stores the given
     * key as is.
     */
    public SignalPreKeyBundleBuilder preKeyPublic(ByteBuffer preKeyPublic) {
        this.preKeyPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(preKeyPublic));
        return this;
    }

    public SignalPreKeyBundleBuilder preKeyPublic(SignalIdentityPublicKey preKeyPublic) {
        this.preKeyPublic = preKeyPublic;
        return this;
    }

    public SignalPreKeyBundleBuilder signedPreKeyId(int signedPreKeyId) {
        this.signedPreKeyId = signedPreKeyId;
        return this;
    }

    public SignalPreKeyBundleBuilder signedPreKeyPublic(ByteBuffer signedPreKeyPublic) {
        this.signedPreKeyPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(signedPreKeyPublic));
        return this;
    }

    public SignalPreKeyBundleBuilder signedPreKeyPublic(SignalIdentityPublicKey signedPreKeyPublic) {
        this.signedPreKeyPublic = signedPreKeyPublic;
        return this;
    }

    /**
     * The signature stays raw bytes: this overload only converts the buffer with ofBuffer and
     * builds no key object.
     */
    public SignalPreKeyBundleBuilder signedPreKeySignature(ByteBuffer signedPreKeySignature) {
        this.signedPreKeySignature = ProtobufLazyMixin.ofBuffer(signedPreKeySignature);
        return this;
    }

    /**
     * Stores the reference it is given, without copying the array.
     */
    public SignalPreKeyBundleBuilder signedPreKeySignature(byte[] signedPreKeySignature) {
        this.signedPreKeySignature = signedPreKeySignature;
        return this;
    }

    public SignalPreKeyBundleBuilder identityKey(ByteBuffer identityKey) {
        this.identityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(identityKey));
        return this;
    }

    public SignalPreKeyBundleBuilder identityKey(SignalIdentityPublicKey identityKey) {
        this.identityKey = identityKey;
        return this;
    }

    /**
     * Arguments are passed in constructor order. Build can be called more than once, and each call
     * creates a new bundle from the builder's current values.
     */
    public SignalPreKeyBundle build() {
        return new SignalPreKeyBundle(this.registrationId, this.deviceId, this.preKeyId, this.preKeyPublic, this.signedPreKeyId, this.signedPreKeyPublic, this.signedPreKeySignature, this.identityKey);
    }
}
