/*
 * Carries the responder's own identity, signed pre-key, one-time pre-key and ratchet key pairs,
 * each with its private half, and the other side's identity and base public keys. The constructor
 * stores each reference as given without checks, so a null stays null. The final fields are
 * package-private, so only code in the ratchet package can read them.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The keys with which the responder of a session starts its ratchet.
 */
public final class SignalBobParameters {
    final SignalIdentityKeyPair ourIdentityKey;
    final SignalIdentityKeyPair ourSignedPreKey;
    final SignalIdentityKeyPair ourOneTimePreKey;
    final SignalIdentityKeyPair ourRatchetKey;
    final SignalIdentityPublicKey theirIdentityKey;
    final SignalIdentityPublicKey theirBaseKey;

    public SignalBobParameters(SignalIdentityKeyPair ourIdentityKey, SignalIdentityKeyPair ourSignedPreKey, SignalIdentityKeyPair ourOneTimePreKey, SignalIdentityKeyPair ourRatchetKey, SignalIdentityPublicKey theirIdentityKey, SignalIdentityPublicKey theirBaseKey) {
        this.ourIdentityKey = ourIdentityKey;
        this.ourSignedPreKey = ourSignedPreKey;
        this.ourOneTimePreKey = ourOneTimePreKey;
        this.ourRatchetKey = ourRatchetKey;
        this.theirIdentityKey = theirIdentityKey;
        this.theirBaseKey = theirBaseKey;
    }
}
