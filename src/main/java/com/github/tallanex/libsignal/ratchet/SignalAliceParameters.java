/*
 * Carries the initiator's own identity and base key pairs, along with the other side's identity,
 * signed pre-key, one-time pre-key and ratchet public keys. The constructor only stores the
 * references and checks none, so any of them may be null. The final fields are package-private, so
 * only code in the ratchet package can read them.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The keys with which the initiator of a session starts its ratchet.
 */
public final class SignalAliceParameters {
    final SignalIdentityKeyPair ourIdentityKey;
    final SignalIdentityKeyPair ourBaseKey;
    final SignalIdentityPublicKey theirIdentityKey;
    final SignalIdentityPublicKey theirSignedPreKey;
    final SignalIdentityPublicKey theirOneTimePreKey;
    final SignalIdentityPublicKey theirRatchetKey;

    public SignalAliceParameters(SignalIdentityKeyPair ourIdentityKey, SignalIdentityKeyPair ourBaseKey, SignalIdentityPublicKey theirIdentityKey, SignalIdentityPublicKey theirSignedPreKey, SignalIdentityPublicKey theirOneTimePreKey, SignalIdentityPublicKey theirRatchetKey) {
        this.ourIdentityKey = ourIdentityKey;
        this.ourBaseKey = ourBaseKey;
        this.theirIdentityKey = theirIdentityKey;
        this.theirSignedPreKey = theirSignedPreKey;
        this.theirOneTimePreKey = theirOneTimePreKey;
        this.theirRatchetKey = theirRatchetKey;
    }
}
