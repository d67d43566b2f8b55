/*
 * Holds, for one device, its registration and device ids, a one-time pre-key and a signed pre-key
 * each with its id, the signed pre-key's signature bytes and the identity key. The ids are
 * primitive ints, so none can be absent. The keys and the signature array are stored as given,
 * unchecked and possibly null.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The public keys that a device publishes so that others can start a session with it.
 */
public final class SignalPreKeyBundle {
    final int registrationId;
    final int deviceId;
    final int preKeyId;
    final SignalIdentityPublicKey preKeyPublic;
    final int signedPreKeyId;
    final SignalIdentityPublicKey signedPreKeyPublic;
    final byte[] signedPreKeySignature;
    final SignalIdentityPublicKey identityKey;

    public SignalPreKeyBundle(int registrationId, int deviceId, int preKeyId, SignalIdentityPublicKey preKeyPublic, int signedPreKeyId, SignalIdentityPublicKey signedPreKeyPublic, byte[] signedPreKeySignature, SignalIdentityPublicKey identityKey) {
        this.registrationId = registrationId;
        this.deviceId = deviceId;
        this.preKeyId = preKeyId;
        this.preKeyPublic = preKeyPublic;
        this.signedPreKeyId = signedPreKeyId;
        this.signedPreKeyPublic = signedPreKeyPublic;
        this.signedPreKeySignature = signedPreKeySignature;
        this.identityKey = identityKey;
    }
}
