/*
 * Holds one session state as a plain carrier: the constructor stores each of its thirteen
 * arguments in a package-private final field, and the codec tests in this package build it through
 * a builder and read the fields back after encoding and decoding. The chains it points to are
 * SignalSessionChain objects, one for sending and a list for receiving, and ReceiverChains keeps
 * the receiving ones in the order they were added.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalRootKey;

import java.util.ArrayList;

/**
 * The state of a session: both identity keys, the root key, the sending and receiving chains and
 * what is pending.
 */
public final class SignalSessionState {
    /**
     * Boxed, like the other Integer fields, so an absent value can stay null; decoding empty bytes
     * leaves it null, while the primitive needsRefresh falls back to false.
     */
    final Integer sessionVersion;
    final SignalIdentityPublicKey localIdentityPublic;
    final SignalIdentityPublicKey remoteIdentityPublic;
    final SignalRootKey rootKey;
    final Integer previousCounter;
    final SignalSessionChain senderChain;
    final ReceiverChains receiverChains;
    final SignalPendingKeyExchange pendingKeyExchange;
    final SignalPendingPreKey pendingPreKey;
    final Integer remoteRegistrationId;
    final Integer localRegistrationId;
    final boolean needsRefresh;
    /**
     * The array is stored as passed, without a copy, so later writes to it by the caller show up
     * here.
     */
    final byte[] baseKey;

    public SignalSessionState(Integer sessionVersion, SignalIdentityPublicKey localIdentityPublic, SignalIdentityPublicKey remoteIdentityPublic, SignalRootKey rootKey, Integer previousCounter, SignalSessionChain senderChain, ReceiverChains receiverChains, SignalPendingKeyExchange pendingKeyExchange, SignalPendingPreKey pendingPreKey, Integer remoteRegistrationId, Integer localRegistrationId, boolean needsRefresh, byte[] baseKey) {
        this.sessionVersion = sessionVersion;
        this.localIdentityPublic = localIdentityPublic;
        this.remoteIdentityPublic = remoteIdentityPublic;
        this.rootKey = rootKey;
        this.previousCounter = previousCounter;
        this.senderChain = senderChain;
        this.receiverChains = receiverChains;
        this.pendingKeyExchange = pendingKeyExchange;
        this.pendingPreKey = pendingPreKey;
        this.remoteRegistrationId = remoteRegistrationId;
        this.localRegistrationId = localRegistrationId;
        this.needsRefresh = needsRefresh;
        this.baseKey = baseKey;
    }

    /**
     * The receiving chains in insertion order.
     */
    public static final class ReceiverChains extends ArrayList<SignalSessionChain> {

    }
}
