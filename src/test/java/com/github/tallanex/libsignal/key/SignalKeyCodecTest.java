/*
 * Round-trips identity, pre-key and signed key pairs through their codecs and pins down how the
 * key wrappers treat their bytes. Public keys accept either the 32-byte point or the 33-byte
 * serialized form with a leading 5, and can return either form. Malformed bytes are accepted at
 * construction and fail only when a form is requested or encoded. The tests also check that sizeOf
 * equals the encoded length, and that decoding skips unknown fields and leaves absent ones at
 * their defaults.
 */
package com.github.tallanex.libsignal.key;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class SignalKeyCodecTest {
    private static byte[] point(int value) {
        var point = new byte[32];
        Arrays.fill(point, (byte) value);
        return point;
    }

    /**
     * Builds the 33-byte serialized form: the byte 5 followed by the 32-byte point, as
     * toSerialized returns it.
     */
    private static byte[] serialized(byte[] point) {
        var serialized = new byte[33];
        serialized[0] = 5;
        System.arraycopy(point, 0, serialized, 1, 32);
        return serialized;
    }

    private static SignalIdentityKeyPair keyPair(int publicValue, int privateValue) {
        return new SignalIdentityKeyPairBuilder()
                .publicKey(ByteBuffer.wrap(point(publicValue)))
                .privateKey(ByteBuffer.wrap(point(privateValue)))
                .build();
    }

    @Test
    void identityKeyPairRoundTrip() {
        var decoded = SignalIdentityKeyPairSpec.decode(SignalIdentityKeyPairSpec.encode(keyPair(1, 2)));
        // The public key reads back in its 33-byte serialized form, and the private key as the
        // bare 32-byte point.
        assertArrayEquals(serialized(point(1)), decoded.publicKey().toSerialized());
        assertArrayEquals(point(2), decoded.privateKey().toEncodedPoint());
    }

    @Test
    void preKeyPairRoundTrip() {
        // An id of 300 takes two bytes as a protobuf varint, so this exercises a multi-byte id.
        var pair = new SignalPreKeyPairBuilder().id(300).keyPair(keyPair(3, 4)).build();
        var decoded = SignalPreKeyPairSpec.decode(SignalPreKeyPairSpec.encode(pair));
        assertEquals(300, decoded.id);
        assertArrayEquals(point(3), decoded.publicKey().toEncodedPoint());
        assertArrayEquals(point(4), decoded.privateKey().toEncodedPoint());
    }

    @Test
    void signedKeyPairRoundTrip() {
        var signature = new byte[64];
        Arrays.fill(signature, (byte) 9);
        var pair = new SignalSignedKeyPairBuilder().id(7).keyPair(keyPair(5, 6)).signature(ByteBuffer.wrap(signature)).build();
        var decoded = SignalSignedKeyPairSpec.decode(SignalSignedKeyPairSpec.encode(pair));
        assertEquals(7, decoded.id);
        assertArrayEquals(point(5), decoded.publicKey().toEncodedPoint());
        assertArrayEquals(point(6), decoded.privateKey().toEncodedPoint());
        assertArrayEquals(signature, decoded.signature);
    }

    @Test
    void publicKeyTakesThePointOrItsSerializedForm() {
        var fromPoint = SignalIdentityPublicKey.ofDirect(point(8));
        var fromSerialized = SignalIdentityPublicKey.ofDirect(serialized(point(8)));
        assertArrayEquals(fromPoint.toSerialized(), fromSerialized.toSerialized());
        assertArrayEquals(point(8), fromSerialized.toEncodedPoint());
        var output = new byte[40];
        // writeEncodedPoint copies the 32 point bytes at offset 4 and returns the offset just past
        // them, 4 + 32 = 36.
        assertEquals(36, fromSerialized.writeEncodedPoint(output, 4));
        assertArrayEquals(point(8), Arrays.copyOfRange(output, 4, 36));
        // A null byte array gives a null key instead of throwing.
        assertNull(SignalIdentityPublicKey.ofDirect(null));
        assertNull(SignalIdentityPrivateKey.ofDirect(null));
    }

    @Test
    void malformedKeyBytesFailOnlyWhenUsed() {
        // 31 bytes is too short for a point, 33 bytes starting with 0 instead of 5 is not a
        // serialized key, and a 33-byte private key is too long; none of these throws here.
        var shortKey = SignalIdentityPublicKey.ofDirect(new byte[31]);
        var wrongType = SignalIdentityPublicKey.ofDirect(new byte[33]);
        var longPrivate = SignalIdentityPrivateKey.ofDirect(new byte[33]);
        assertThrows(IllegalArgumentException.class, shortKey::toSerialized);
        assertThrows(IllegalArgumentException.class, wrongType::toEncodedPoint);
        assertThrows(IllegalArgumentException.class, () -> longPrivate.writeEncodedPoint(new byte[64], 0));
        var pair = new SignalIdentityKeyPair(shortKey, null);
        // Encoding reaches the bad public key, so the pair fails at encode time.
        assertThrows(IllegalArgumentException.class, () -> SignalIdentityKeyPairSpec.encode(pair));
    }

    @Test
    void sizeOfIsTheEncodedLength() {
        var identityPair = keyPair(1, 2);
        // A negative id, an id of 2^20 and a 200-byte signature, whose length needs a two-byte
        // prefix, make sizeOf follow the same multi-byte paths as encode.
        var preKeyPair = new SignalPreKeyPair(-1, identityPair);
        var signedKeyPair = new SignalSignedKeyPair(1 << 20, identityPair, new byte[200]);
        assertEquals(SignalIdentityKeyPairSpec.encode(identityPair).length, SignalIdentityKeyPairSpec.sizeOf(identityPair));
        assertEquals(SignalPreKeyPairSpec.encode(preKeyPair).length, SignalPreKeyPairSpec.sizeOf(preKeyPair));
        assertEquals(SignalSignedKeyPairSpec.encode(signedKeyPair).length, SignalSignedKeyPairSpec.sizeOf(signedKeyPair));
        // The negative id survives the round trip unchanged.
        assertEquals(-1, SignalPreKeyPairSpec.decode(SignalPreKeyPairSpec.encode(preKeyPair)).id);
    }

    @Test
    void decodeSkipsUnknownFieldsAndKeepsDefaults() {
        // field 9 varint, field 15 bytes, field 5 fixed64, field 6 fixed32, then field 1 = 7
        byte[] input = {0x48, 0x05, 0x7A, 0x02, 1, 2, 0x29, 0, 0, 0, 0, 0, 0, 0, 0, 0x35, 0, 0, 0, 0, 0x08, 0x07};
        var preKeyPair = SignalPreKeyPairSpec.decode(input);
        assertEquals(7, preKeyPair.id);
        assertNull(preKeyPair.keyPair);
        // The input holds only an unknown field, so the id stays 0 while keyPair and signature
        // stay null.
        var signedKeyPair = SignalSignedKeyPairSpec.decode(new byte[]{0x48, 0x05});
        assertEquals(0, signedKeyPair.id);
        assertNull(signedKeyPair.keyPair);
        assertNull(signedKeyPair.signature);
        // Empty input gives a pair with both keys null.
        var identityPair = SignalIdentityKeyPairSpec.decode(new byte[0]);
        assertNull(identityPair.publicKey());
        assertNull(identityPair.privateKey());
    }
}
