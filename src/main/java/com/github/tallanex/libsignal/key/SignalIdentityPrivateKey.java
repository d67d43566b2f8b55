/*
 * Wraps the caller's byte array without copying or checking it, and toEncodedPoint hands back that
 * same array; a wrong length surfaces only when the key is read, as IllegalArgumentException.
 */
package com.github.tallanex.libsignal.key;

/**
 * A Curve25519 private key: the 32-byte scalar, wrapped as given and only checked when the key is
 * used.
 */
public final class SignalIdentityPrivateKey implements SignalIdentityKey {
    private static final int KEY_LENGTH = 32;

    private final byte[] encoded;

    private SignalIdentityPrivateKey(byte[] encoded) {
        this.encoded = encoded;
    }

    /**
     * A null array gives a null key rather than an exception.
     */
    public static SignalIdentityPrivateKey ofDirect(byte[] encoded) {
        return encoded == null ? null : new SignalIdentityPrivateKey(encoded);
    }

    @Override
    public byte[] toEncodedPoint() {
        if (encoded.length != KEY_LENGTH) {
            throw new IllegalArgumentException("Invalid private key length: " + encoded.length);
        }

        return encoded;
    }

    @Override
    public int writeEncodedPoint(byte[] output, int offset) {
        var point = toEncodedPoint();
        System.arraycopy(point, 0, output, offset, point.length);
        return offset + point.length;
    }
}
