/*
 * Gathers the nine values the SignalMessage constructor takes, with one chained setter per value,
 * and passes them all in build. Nothing is validated, and any unset value is passed as null.
 * Besides the four values SignalMessageSpec puts on the wire, it supplies the version, both
 * identity keys, the MAC key and the Mac object, none of which the four-argument constructor used
 * when decoding receives.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignalMessageBuilder {
    private Mac hmacSha256;
    private Integer version;
    private SignalIdentityPublicKey senderRatchetKey;
    private Integer counter;
    private Integer previousCounter;
    private byte[] ciphertext;
    private SignalIdentityPublicKey localIdentityKey;
    private SignalIdentityPublicKey remoteIdentityKey;
    private SecretKeySpec macKey;

    public SignalMessageBuilder hmacSha256(Mac hmacSha256) {
        this.hmacSha256 = hmacSha256;
        return this;
    }

    public SignalMessageBuilder version(Integer version) {
        this.version = version;
        return this;
    }

    public SignalMessageBuilder senderRatchetKey(SignalIdentityPublicKey senderRatchetKey) {
        this.senderRatchetKey = senderRatchetKey;
        return this;
    }

    public SignalMessageBuilder counter(Integer counter) {
        this.counter = counter;
        return this;
    }

    public SignalMessageBuilder previousCounter(Integer previousCounter) {
        this.previousCounter = previousCounter;
        return this;
    }

    public SignalMessageBuilder ciphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
        return this;
    }

    public SignalMessageBuilder localIdentityKey(SignalIdentityPublicKey localIdentityKey) {
        this.localIdentityKey = localIdentityKey;
        return this;
    }

    public SignalMessageBuilder remoteIdentityKey(SignalIdentityPublicKey remoteIdentityKey) {
        this.remoteIdentityKey = remoteIdentityKey;
        return this;
    }

    public SignalMessageBuilder macKey(SecretKeySpec macKey) {
        this.macKey = macKey;
        return this;
    }

    /**
     * Each call constructs a new message from the values set so far. Setting a value again affects
     * only messages built after that change.
     */
    public SignalMessage build() {
        return new SignalMessage(hmacSha256, version, senderRatchetKey, counter, previousCounter, ciphertext, localIdentityKey, remoteIdentityKey, macKey);
    }
}
