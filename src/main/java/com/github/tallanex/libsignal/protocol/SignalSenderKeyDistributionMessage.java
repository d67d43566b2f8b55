package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import javax.crypto.spec.SecretKeySpec;

/**
 * Hands a group sender key to the other members: its id, iteration, chain key and signature key.
 * A message that is built, not decoded, also keeps its version.
 */
public final class SignalSenderKeyDistributionMessage {
    final Integer version;
    final Integer id;
    final Integer iteration;
    final SecretKeySpec chainKey;
    final SignalIdentityPublicKey signatureKey;

    /**
     * This is the decoded form, which delegates with a null version.
     */
    public SignalSenderKeyDistributionMessage(Integer id, Integer iteration, SecretKeySpec chainKey, SignalIdentityPublicKey signatureKey) {
        this(null, id, iteration, chainKey, signatureKey);
    }

    /**
     * Values are kept as given; the chain key is not checked for length or algorithm.
     */
    public SignalSenderKeyDistributionMessage(Integer version, Integer id, Integer iteration, SecretKeySpec chainKey, SignalIdentityPublicKey signatureKey) {
        this.version = version;
        this.id = id;
        this.iteration = iteration;
        this.chainKey = chainKey;
        this.signatureKey = signatureKey;
    }
}
