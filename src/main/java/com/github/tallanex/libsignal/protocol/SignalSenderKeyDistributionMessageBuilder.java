/*
 * Holds the five values the SignalSenderKeyDistributionMessage constructor takes: version, id,
 * iteration, chain key and signature key. They are set through chained setters and passed in that
 * order by build. No setter validates its argument, and anything left unset is passed as null.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import javax.crypto.spec.SecretKeySpec;

public class SignalSenderKeyDistributionMessageBuilder {
    private Integer version;
    private Integer id;
    private Integer iteration;
    private SecretKeySpec chainKey;
    private SignalIdentityPublicKey signatureKey;

    public SignalSenderKeyDistributionMessageBuilder version(Integer version) {
        this.version = version;
        return this;
    }

    public SignalSenderKeyDistributionMessageBuilder id(Integer id) {
        this.id = id;
        return this;
    }

    public SignalSenderKeyDistributionMessageBuilder iteration(Integer iteration) {
        this.iteration = iteration;
        return this;
    }

    public SignalSenderKeyDistributionMessageBuilder chainKey(SecretKeySpec chainKey) {
        this.chainKey = chainKey;
        return this;
    }

    public SignalSenderKeyDistributionMessageBuilder signatureKey(SignalIdentityPublicKey signatureKey) {
        this.signatureKey = signatureKey;
        return this;
    }

    /**
     * Every call constructs a fresh message from the current values, so the builder can be reused
     * after changing a field.
     */
    public SignalSenderKeyDistributionMessage build() {
        return new SignalSenderKeyDistributionMessage(version, id, iteration, chainKey, signatureKey);
    }
}
