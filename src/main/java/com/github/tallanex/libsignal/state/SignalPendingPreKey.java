package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The pre-keys that a session was started with, kept until the other side answers.
 */
public final class SignalPendingPreKey {
    final Integer preKeyId;
    final SignalIdentityPublicKey baseKey;
    final Integer signedKeyId;

    /**
     * The ids are boxed Integers and may be null; no value is checked.
     */
    public SignalPendingPreKey(Integer preKeyId, SignalIdentityPublicKey baseKey, Integer signedKeyId) {
        this.preKeyId = preKeyId;
        this.baseKey = baseKey;
        this.signedKeyId = signedKeyId;
    }
}
