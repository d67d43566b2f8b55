package com.github.tallanex.libsignal.groups.ratchet;

import javax.crypto.spec.SecretKeySpec;

/**
 * The chain key of one group sender at one iteration.
 */
public final class SignalSenderChainKey {
    final int iteration;
    final SecretKeySpec seed;

    /**
     * Both values are stored as given, with no check on the iteration or the seed.
     */
    public SignalSenderChainKey(int iteration, SecretKeySpec seed) {
        this.iteration = iteration;
        this.seed = seed;
    }
}
