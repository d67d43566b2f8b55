/*
 * Fluent builder for SignalSenderKeyState that gathers a numeric id, a sender chain key, a
 * signature key pair and a collection of message keys, then passes all four to the constructor in
 * that order. Defaults are id 0, null chain and signature keys, and a fresh empty MessageKeys
 * collection, so the message keys are never null unless messageKeys is called with null.
 */
package com.github.tallanex.libsignal.groups.state;

import com.github.tallanex.libsignal.groups.ratchet.SignalSenderChainKey;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;

public class SignalSenderKeyStateBuilder {
    private int id;
    private SignalSenderChainKey senderChainKey;
    private SignalIdentityKeyPair signatureKey;
    private SignalSenderKeyState.MessageKeys messageKeys;

    public SignalSenderKeyStateBuilder()  {
        this.id = 0;
        this.senderChainKey = null;
        this.signatureKey = null;
        this.messageKeys = new SignalSenderKeyState.MessageKeys();
    }

    public SignalSenderKeyStateBuilder id(int id)  {
        this.id = id;
        return this;
    }

    public SignalSenderKeyStateBuilder senderChainKey(SignalSenderChainKey senderChainKey)  {
        this.senderChainKey = senderChainKey;
        return this;
    }

    public SignalSenderKeyStateBuilder signatureKey(SignalIdentityKeyPair signatureKey)  {
        this.signatureKey = signatureKey;
        return this;
    }

    public SignalSenderKeyStateBuilder messageKeys(SignalSenderKeyState.MessageKeys messageKeys)  {
        this.messageKeys = messageKeys;
        return this;
    }

    public SignalSenderKeyState build()  {
        return new SignalSenderKeyState(
                id,
                senderChainKey,
                signatureKey,
                messageKeys
        );
    }
}
