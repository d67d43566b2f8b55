package com.github.tallanex.libsignal.ratchet;

import javax.crypto.spec.SecretKeySpec;

/**
 * The chain key of a session chain at one index.
 */
public final class SignalChainKey {
    final int index;
    final SecretKeySpec key;

    /**
     * The index and key are stored by reference, without any check.
     */
    public SignalChainKey(int index, SecretKeySpec key) {
        this.index = index;
        this.key = key;
    }
}
