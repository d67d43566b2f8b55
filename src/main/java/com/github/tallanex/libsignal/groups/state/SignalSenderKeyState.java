package com.github.tallanex.libsignal.groups.state;

import com.github.tallanex.libsignal.groups.ratchet.SignalSenderChainKey;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderMessageKey;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;

import java.util.ArrayList;

/**
 * The state of one group sender key: its id, chain key, signature key and the message keys kept
 * for messages not yet received.
 */
public final class SignalSenderKeyState {
    final int id;
    final SignalSenderChainKey senderChainKey;
    final SignalIdentityKeyPair signatureKey;
    final MessageKeys messageKeys;

    /**
     * All values are kept as given, and messageKeys is shared with the caller. The signature key
     * is a full pair, so this state can also hold its private key.
     */
    public SignalSenderKeyState(int id, SignalSenderChainKey senderChainKey, SignalIdentityKeyPair signatureKey, MessageKeys messageKeys) {
        this.id = id;
        this.senderChainKey = senderChainKey;
        this.signatureKey = signatureKey;
        this.messageKeys = messageKeys;
    }

    /**
     * The message keys in insertion order.
     */
    public static final class MessageKeys extends ArrayList<SignalSenderMessageKey> {

    }
}
