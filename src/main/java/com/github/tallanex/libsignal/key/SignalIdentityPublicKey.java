package com.github.tallanex.libsignal.key;

import java.util.Arrays;

/**
 * A Curve25519 public key. The bytes are wrapped as given, either the 32-byte point or its 33-byte
 * serialized form, and are only checked when the key is used.
 */
public final class SignalIdentityPublicKey implements SignalIdentityKey {
    private static final int KEY_LENGTH = 32;
    private static final byte KEY_TYPE = 5;

    private final byte[] encoded;

    private SignalIdentityPublicKey(byte[] encoded) {
        this.encoded = encoded;
    }

    /**
     * Null input gives null; the length is not checked until the key is used.
     */
    public static SignalIdentityPublicKey ofDirect(byte[] encoded) {
        return encoded == null ? null : new SignalIdentityPublicKey(encoded);
    }

    /**
     * The key type byte followed by the 32-byte point; a key wrapped in this form comes back as it
     * is.
     */
    public byte[] toSerialized() {
        // A 33-byte key starting with type 5 comes back unchanged; a 32-byte key gets 5 prepended,
        // giving 33 bytes. A 33-byte key with any other first byte throws through toEncodedPoint.
        if (isSerialized()) {
            return encoded;
        }

        var serialized = new byte[KEY_LENGTH + 1];
        serialized[0] = KEY_TYPE;
        writeEncodedPoint(serialized, 1);
        return serialized;
    }

    @Override
    public byte[] toEncodedPoint() {
        if (isSerialized()) {
            // Stripping the type byte gives a fresh 32-byte copy, but a 32-byte key below is
            // returned uncopied.
            return Arrays.copyOfRange(encoded, 1, encoded.length);
        }

        if (encoded.length != KEY_LENGTH) {
            throw new IllegalArgumentException("Invalid public key length: " + encoded.length);
        }

        return encoded;
    }

    @Override
    public int writeEncodedPoint(byte[] output, int offset) {
        var point = toEncodedPoint();
        System.arraycopy(point, 0, output, offset, point.length);
        return offset + point.length;
    }

    private boolean isSerialized() {
        return encoded.length == KEY_LENGTH + 1 && encoded[0] == KEY_TYPE;
    }
}
