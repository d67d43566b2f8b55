package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The first message of a session, which carries the pre-keys it was started with and the encoded
 * message itself. A message that is built, not decoded, also keeps its version.
 */
public final class SignalPreKeyMessage {
    final Integer version;
    final Integer preKeyId;
    final SignalIdentityPublicKey baseKey;
    final SignalIdentityPublicKey identityKey;
    final byte[] serializedSignalMessage;
    final Integer registrationId;
    final Integer signedPreKeyId;

    /**
     * This is the decoded form: version is left null and all other fields are kept as given.
     */
    public SignalPreKeyMessage(Integer preKeyId, SignalIdentityPublicKey baseKey, SignalIdentityPublicKey identityKey, byte[] serializedSignalMessage, Integer registrationId, Integer signedPreKeyId) {
        this(null, preKeyId, baseKey, identityKey, serializedSignalMessage, registrationId, signedPreKeyId);
    }

    /**
     * No field is checked, and any of them, including the version, may be null.
     */
    public SignalPreKeyMessage(Integer version, Integer preKeyId, SignalIdentityPublicKey baseKey, SignalIdentityPublicKey identityKey, byte[] serializedSignalMessage, Integer registrationId, Integer signedPreKeyId) {
        this.version = version;
        this.preKeyId = preKeyId;
        this.baseKey = baseKey;
        this.identityKey = identityKey;
        this.serializedSignalMessage = serializedSignalMessage;
        this.registrationId = registrationId;
        this.signedPreKeyId = signedPreKeyId;
    }
}
