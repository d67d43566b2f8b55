package com.github.tallanex.libsignal.groups.ratchet;

/**
 * The seed of the message key of one group message, by iteration.
 */
public final class SignalSenderMessageKey {
    final int iteration;
    final byte[] seed;

    /**
     * The seed array is kept by reference, and its length is not checked.
     */
    public SignalSenderMessageKey(int iteration, byte[] seed) {
        this.iteration = iteration;
        this.seed = seed;
    }
}
