/*
 * Holds a started exchange as its sequence number plus three local keys. Each key is split into a
 * public field and a separate private field rather than kept as a SignalIdentityKeyPair. The
 * constructor stores every reference unchecked, so nothing here ties a private field to its public
 * one. The final fields are package-private, so any code in the state package can read the private
 * keys.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * A key exchange that was started and not yet answered: its sequence and our base, ratchet and
 * identity keys.
 */
public final class SignalPendingKeyExchange {
    final int sequence;
    final SignalIdentityPublicKey localBaseKey;
    final SignalIdentityPrivateKey localBaseKeyPrivate;
    final SignalIdentityPublicKey localRatchetKey;
    final SignalIdentityPrivateKey localRatchetKeyPrivate;
    final SignalIdentityPublicKey localIdentityKey;
    final SignalIdentityPrivateKey localIdentityKeyPrivate;

    public SignalPendingKeyExchange(int sequence, SignalIdentityPublicKey localBaseKey, SignalIdentityPrivateKey localBaseKeyPrivate, SignalIdentityPublicKey localRatchetKey, SignalIdentityPrivateKey localRatchetKeyPrivate, SignalIdentityPublicKey localIdentityKey, SignalIdentityPrivateKey localIdentityKeyPrivate) {
        this.sequence = sequence;
        this.localBaseKey = localBaseKey;
        this.localBaseKeyPrivate = localBaseKeyPrivate;
        this.localRatchetKey = localRatchetKey;
        this.localRatchetKeyPrivate = localRatchetKeyPrivate;
        this.localIdentityKey = localIdentityKey;
        this.localIdentityKeyPrivate = localIdentityKeyPrivate;
    }
}
