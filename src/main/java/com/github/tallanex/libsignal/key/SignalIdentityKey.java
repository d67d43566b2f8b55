/*
 * Common view of identity public and private keys, giving access to their encoded point bytes.
 */
package com.github.tallanex.libsignal.key;

public sealed interface SignalIdentityKey permits SignalIdentityPrivateKey, SignalIdentityPublicKey {
    byte[] toEncodedPoint();
    int writeEncodedPoint(byte[] output, int offset);
}
