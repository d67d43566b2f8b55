/*
 * Collects the thirteen values of a SignalSessionState through chained setters and passes them, in
 * constructor order, to the SignalSessionState constructor in build(). The identity keys, root key
 * and base key accept either ready objects or raw ByteBuffers; the buffers are turned into byte
 * arrays with ProtobufLazyMixin.ofBuffer and then wrapped where a key type exists. Every setter
 * returns this same builder, so the setters can be called in any order before build().
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalRootKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalSessionStateBuilder {
    /**
     * Boxed Integers let null mean "not set"; SignalSessionStateSpec omits any null numeric field
     * when encoding, so an unset value is absent on the wire rather than zero.
     */
    private Integer sessionVersion;
    private SignalIdentityPublicKey localIdentityPublic;
    private SignalIdentityPublicKey remoteIdentityPublic;
    private SignalRootKey rootKey;
    private Integer previousCounter;
    private SignalSessionChain senderChain;
    private SignalSessionState.ReceiverChains receiverChains;
    private SignalPendingKeyExchange pendingKeyExchange;
    private SignalPendingPreKey pendingPreKey;
    private Integer remoteRegistrationId;
    private Integer localRegistrationId;
    /**
     * A primitive with no unset state, so it always reaches the state object and is always written
     * as field 12.
     */
    private boolean needsRefresh;
    private byte[] baseKey;
    public SignalSessionStateBuilder() {
        this.sessionVersion = null;
        this.localIdentityPublic = null;
        this.remoteIdentityPublic = null;
        this.rootKey = null;
        this.previousCounter = null;
        this.senderChain = null;
        // Starts as an empty collection rather than null, which is the same default decode uses,
        // so a state built without chains iterates nothing instead of failing.
        this.receiverChains = new SignalSessionState.ReceiverChains();
        this.pendingKeyExchange = null;
        this.pendingPreKey = null;
        this.remoteRegistrationId = null;
        this.localRegistrationId = null;
        this.needsRefresh = false;
        this.baseKey = null;
    }

    public SignalSessionStateBuilder sessionVersion(Integer sessionVersion) {
        this.sessionVersion = sessionVersion;
        return this;
    }

    /**
     * Raw-buffer overload: the bytes become an array and are wrapped with
     * SignalIdentityPublicKey.ofDirect, the same conversion decode applies to field 2.
     */
    public SignalSessionStateBuilder localIdentityPublic(ByteBuffer localIdentityPublic) {
        this.localIdentityPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(localIdentityPublic));
        return this;
    }

    public SignalSessionStateBuilder localIdentityPublic(SignalIdentityPublicKey localIdentityPublic) {
        this.localIdentityPublic = localIdentityPublic;
        return this;
    }

    public SignalSessionStateBuilder remoteIdentityPublic(ByteBuffer remoteIdentityPublic) {
        this.remoteIdentityPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(remoteIdentityPublic));
        return this;
    }

    public SignalSessionStateBuilder remoteIdentityPublic(SignalIdentityPublicKey remoteIdentityPublic) {
        this.remoteIdentityPublic = remoteIdentityPublic;
        return this;
    }

    /**
     * Wrapped with SignalRootKey.of, the same path decode uses for field 4.
     */
    public SignalSessionStateBuilder rootKey(ByteBuffer rootKey) {
        this.rootKey = SignalRootKey.of(ProtobufLazyMixin.ofBuffer(rootKey));
        return this;
    }

    public SignalSessionStateBuilder rootKey(SignalRootKey rootKey) {
        this.rootKey = rootKey;
        return this;
    }

    public SignalSessionStateBuilder previousCounter(Integer previousCounter) {
        this.previousCounter = previousCounter;
        return this;
    }

    public SignalSessionStateBuilder senderChain(SignalSessionChain senderChain) {
        this.senderChain = senderChain;
        return this;
    }

    /**
     * Passing null replaces the empty default; the encoder tolerates this and writes no field 7
     * records.
     */
    public SignalSessionStateBuilder receiverChains(SignalSessionState.ReceiverChains receiverChains) {
        this.receiverChains = receiverChains;
        return this;
    }

    public SignalSessionStateBuilder pendingKeyExchange(SignalPendingKeyExchange pendingKeyExchange) {
        this.pendingKeyExchange = pendingKeyExchange;
        return this;
    }

    public SignalSessionStateBuilder pendingPreKey(SignalPendingPreKey pendingPreKey) {
        this.pendingPreKey = pendingPreKey;
        return this;
    }

    public SignalSessionStateBuilder remoteRegistrationId(Integer remoteRegistrationId) {
        this.remoteRegistrationId = remoteRegistrationId;
        return this;
    }

    public SignalSessionStateBuilder localRegistrationId(Integer localRegistrationId) {
        this.localRegistrationId = localRegistrationId;
        return this;
    }

    public SignalSessionStateBuilder needsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        return this;
    }

    public SignalSessionStateBuilder baseKey(ByteBuffer baseKey) {
        this.baseKey = ProtobufLazyMixin.ofBuffer(baseKey);
        return this;
    }

    /**
     * Stores the caller's array reference directly, with no copy made here.
     */
    public SignalSessionStateBuilder baseKey(byte[] baseKey) {
        this.baseKey = baseKey;
        return this;
    }

    /**
     * No validation happens here: unset fields go through as null. Each call creates a new state,
     * but all of them share this builder's receiverChains object.
     */
    public SignalSessionState build() {
        return new SignalSessionState(sessionVersion, localIdentityPublic, remoteIdentityPublic, rootKey, previousCounter, senderChain, receiverChains, pendingKeyExchange, pendingPreKey, remoteRegistrationId, localRegistrationId, needsRefresh, baseKey);
    }
}
