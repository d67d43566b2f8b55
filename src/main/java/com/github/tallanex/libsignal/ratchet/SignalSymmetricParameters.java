/*
 * Carries three local key pairs, base, ratchet and identity, and the three matching public keys of
 * the other side, in the order of the constructor arguments. Swapping two same-typed arguments
 * within either group still compiles, but it silently swaps keys. Each reference is stored
 * unchecked in a package-private final field.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The keys with which both sides of a symmetric key exchange start their ratchet.
 */
public final class SignalSymmetricParameters {
    final SignalIdentityKeyPair ourBaseKey;
    final SignalIdentityKeyPair ourRatchetKey;
    final SignalIdentityKeyPair ourIdentityKey;
    final SignalIdentityPublicKey theirBaseKey;
    final SignalIdentityPublicKey theirRatchetKey;
    final SignalIdentityPublicKey theirIdentityKey;

    public SignalSymmetricParameters(SignalIdentityKeyPair ourBaseKey, SignalIdentityKeyPair ourRatchetKey, SignalIdentityKeyPair ourIdentityKey, SignalIdentityPublicKey theirBaseKey, SignalIdentityPublicKey theirRatchetKey, SignalIdentityPublicKey theirIdentityKey) {
        this.ourBaseKey = ourBaseKey;
        this.ourRatchetKey = ourRatchetKey;
        this.ourIdentityKey = ourIdentityKey;
        this.theirBaseKey = theirBaseKey;
        this.theirRatchetKey = theirRatchetKey;
        this.theirIdentityKey = theirIdentityKey;
    }
}
