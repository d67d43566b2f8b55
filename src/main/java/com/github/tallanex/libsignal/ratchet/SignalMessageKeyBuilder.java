/*
 * Chained setters gather the counter, cipher key, MAC key and IV of a SignalMessageKey, and
 * build() passes them to its constructor in that order. Each setter replaces its field and returns
 * this. Unset keys stay null and the counter stays 0, and nothing is checked before construction.
 */
package com.github.tallanex.libsignal.ratchet;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignalMessageKeyBuilder {
    private int counter;
    private SecretKeySpec cipherKey;
    private SecretKeySpec macKey;
    private IvParameterSpec iv;

    public SignalMessageKeyBuilder() {
        this.counter = 0;
        this.cipherKey = null;
        this.macKey = null;
        this.iv = null;
    }

    public SignalMessageKeyBuilder counter(int counter) {
        this.counter = counter;
        return this;
    }

    public SignalMessageKeyBuilder cipherKey(SecretKeySpec cipherKey) {
        this.cipherKey = cipherKey;
        return this;
    }

    public SignalMessageKeyBuilder macKey(SecretKeySpec macKey) {
        this.macKey = macKey;
        return this;
    }

    public SignalMessageKeyBuilder iv(IvParameterSpec iv) {
        this.iv = iv;
        return this;
    }

    public SignalMessageKey build() {
        return new SignalMessageKey(counter, cipherKey, macKey, iv);
    }
}
