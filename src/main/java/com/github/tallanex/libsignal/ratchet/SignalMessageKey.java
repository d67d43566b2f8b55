package com.github.tallanex.libsignal.ratchet;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of one message: the cipher key, the MAC key and the IV, by counter.
 */
public final class SignalMessageKey {
    final int counter;
    final SecretKeySpec cipherKey;
    final SecretKeySpec macKey;
    final IvParameterSpec iv;

    /**
     * All four values are stored by reference, with no check on the key or IV lengths.
     */
    public SignalMessageKey(int counter, SecretKeySpec cipherKey, SecretKeySpec macKey, IvParameterSpec iv) {
        this.counter = counter;
        this.cipherKey = cipherKey;
        this.macKey = macKey;
        this.iv = iv;
    }
}
