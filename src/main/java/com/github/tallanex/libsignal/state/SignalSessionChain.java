package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalChainKey;
import com.github.tallanex.libsignal.ratchet.SignalMessageKey;

import java.util.ArrayList;

/**
 * One sending or receiving chain of a session: its ratchet key, chain key and the message keys
 * kept for messages not yet received.
 */
public final class SignalSessionChain {
    final SignalIdentityPublicKey senderRatchetKey;
    final SignalIdentityPrivateKey senderRatchetKeyPrivate;
    final SignalChainKey chainKey;
    final MessageKeys messageKeys;

    /**
     * Stores each argument as given, with no null checks. The message key list stays mutable, so
     * the chain's keys can change after it is built.
     */
    public SignalSessionChain(SignalIdentityPublicKey senderRatchetKey, SignalIdentityPrivateKey senderRatchetKeyPrivate, SignalChainKey chainKey, MessageKeys messageKeys) {
        this.senderRatchetKey = senderRatchetKey;
        this.senderRatchetKeyPrivate = senderRatchetKeyPrivate;
        this.chainKey = chainKey;
        this.messageKeys = messageKeys;
    }

    /**
     * The message keys in insertion order.
     */
    public static final class MessageKeys extends ArrayList<SignalMessageKey> {

    }
}
