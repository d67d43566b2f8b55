/*
 * Chained setters collect an index and a key for SignalChainKey. The index defaults to 0 and the
 * key to null, and build() passes both to the constructor unchecked.
 */
package com.github.tallanex.libsignal.ratchet;

import javax.crypto.spec.SecretKeySpec;

public class SignalChainKeyBuilder {
    private int index;
    private SecretKeySpec key;

    public SignalChainKeyBuilder() {
        this.index = 0;
        this.key = null;
    }

    public SignalChainKeyBuilder index(int index) {
        this.index = index;
        return this;
    }

    public SignalChainKeyBuilder key(SecretKeySpec key) {
        this.key = key;
        return this;
    }

    public SignalChainKey build() {
        return new SignalChainKey(index, key);
    }
}
