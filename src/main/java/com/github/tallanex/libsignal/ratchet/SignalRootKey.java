package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

/**
 * The root key of a session, wrapped as a key the way the session state stores it.
 */
public record SignalRootKey(SignalIdentityPublicKey key) {
    /**
     * The bytes are wrapped without a length check, and null gives a record holding null.
     */
    public static SignalRootKey of(byte[] encoded) {
        return new SignalRootKey(SignalIdentityPublicKey.ofDirect(encoded));
    }
}
