/*
 * Collects the seven values of a SignalPreKeyMessage through chained setters and passes them to
 * its seven-argument constructor in build, without validating any of them; unset values arrive as
 * null. The version is set only here: SignalPreKeyMessageSpec neither writes nor reads it, and
 * decoding uses a six-argument constructor.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

public class SignalPreKeyMessageBuilder {
    private Integer version;
    private Integer preKeyId;
    private SignalIdentityPublicKey baseKey;
    private SignalIdentityPublicKey identityKey;
    private byte[] serializedSignalMessage;
    private Integer registrationId;
    private Integer signedPreKeyId;

    public SignalPreKeyMessageBuilder version(Integer version) {
        this.version = version;
        return this;
    }

    public SignalPreKeyMessageBuilder preKeyId(Integer preKeyId) {
        this.preKeyId = preKeyId;
        return this;
    }

    public SignalPreKeyMessageBuilder baseKey(SignalIdentityPublicKey baseKey) {
        this.baseKey = baseKey;
        return this;
    }

    public SignalPreKeyMessageBuilder identityKey(SignalIdentityPublicKey identityKey) {
        this.identityKey = identityKey;
        return this;
    }

    /**
     * Stored as raw bytes. SignalPreKeyMessageSpec writes it as opaque field 4 without parsing or
     * checking it.
     */
    public SignalPreKeyMessageBuilder serializedSignalMessage(byte[] serializedSignalMessage) {
        this.serializedSignalMessage = serializedSignalMessage;
        return this;
    }

    public SignalPreKeyMessageBuilder registrationId(Integer registrationId) {
        this.registrationId = registrationId;
        return this;
    }

    public SignalPreKeyMessageBuilder signedPreKeyId(Integer signedPreKeyId) {
        this.signedPreKeyId = signedPreKeyId;
        return this;
    }

    public SignalPreKeyMessage build() {
        return new SignalPreKeyMessage(version, preKeyId, baseKey, identityKey, serializedSignalMessage, registrationId, signedPreKeyId);
    }
}
