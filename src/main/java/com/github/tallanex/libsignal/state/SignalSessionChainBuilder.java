/*
 * Collects the parts of a SignalSessionChain and passes them to the chain constructor in build().
 * Those parts are a sender ratchet public key, its private key, a chain key and message keys. Each
 * setter returns the builder, so calls can be chained in any order, and a later call to the same
 * setter replaces the earlier value.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalChainKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalSessionChainBuilder {
    private SignalIdentityPublicKey senderRatchetKey;
    private SignalIdentityPrivateKey senderRatchetKeyPrivate;
    private SignalChainKey chainKey;
    private SignalSessionChain.MessageKeys messageKeys;

    public SignalSessionChainBuilder() {
        this.senderRatchetKey = null;
        this.senderRatchetKeyPrivate = null;
        this.chainKey = null;
        // Message keys default to an empty collection rather than null, so a chain built without
        // calling messageKeys still has a collection to iterate. The three key fields default to
        // null.
        this.messageKeys = new SignalSessionChain.MessageKeys();
    }

    /**
     * Wraps the raw buffer with ProtobufLazyMixin.ofBuffer and builds the key through ofDirect.
     * This is the same conversion SignalSessionChainSpec.decode applies to field 1.
     */
    public SignalSessionChainBuilder senderRatchetKey(ByteBuffer senderRatchetKey) {
        this.senderRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(senderRatchetKey));
        return this;
    }

    public SignalSessionChainBuilder senderRatchetKey(SignalIdentityPublicKey senderRatchetKey) {
        this.senderRatchetKey = senderRatchetKey;
        return this;
    }

    /**
     * Uses the same wrapping as the public-key overload, matching how
     * SignalSessionChainSpec.decode reads field 2.
     */
    public SignalSessionChainBuilder senderRatchetKeyPrivate(ByteBuffer senderRatchetKeyPrivate) {
        this.senderRatchetKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(senderRatchetKeyPrivate));
        return this;
    }

    public SignalSessionChainBuilder senderRatchetKeyPrivate(SignalIdentityPrivateKey senderRatchetKeyPrivate) {
        this.senderRatchetKeyPrivate = senderRatchetKeyPrivate;
        return this;
    }

    public SignalSessionChainBuilder chainKey(SignalChainKey chainKey) {
        this.chainKey = chainKey;
        return this;
    }

    public SignalSessionChainBuilder messageKeys(SignalSessionChain.MessageKeys messageKeys) {
        this.messageKeys = messageKeys;
        return this;
    }

    /**
     * Performs no checks, so any key left unset reaches the chain as null.
     */
    public SignalSessionChain build() {
        return new SignalSessionChain(senderRatchetKey, senderRatchetKeyPrivate, chainKey, messageKeys);
    }
}
