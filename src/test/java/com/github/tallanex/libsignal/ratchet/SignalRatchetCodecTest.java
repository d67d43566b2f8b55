/*
 * Round-trips the session setup inputs for each side (Alice, Bob and symmetric), plus ratchet
 * chain and message keys, through their codecs. The helpers make each key recognisable: a public
 * point is filled with one value and its private half with that value plus 100, so a decoded key
 * that landed in the wrong field, or lost its private half, fails the comparison. Our keys go in
 * as pairs and their keys as bare 32-byte buffers, and both come back as key objects compared by
 * encoded point.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

class SignalRatchetCodecTest {
    private static byte[] point(int value) {
        var point = new byte[32];
        Arrays.fill(point, (byte) value);
        return point;
    }

    /**
     * The offset of 100 keeps the public and private halves distinct; for example, pair(2) has
     * 0x02 public bytes and 0x66 private bytes.
     */
    private static SignalIdentityKeyPair pair(int value) {
        return new SignalIdentityKeyPair(SignalIdentityPublicKey.ofDirect(point(value)), SignalIdentityPrivateKey.ofDirect(point(value + 100)));
    }

    /**
     * Compares the bare 32-byte point rather than the serialized form, so the same check works
     * whichever form was stored.
     */
    private static void assertKey(int value, SignalIdentityPublicKey key) {
        assertArrayEquals(point(value), key.toEncodedPoint());
    }

    private static void assertPair(int value, SignalIdentityKeyPair pair) {
        assertKey(value, pair.publicKey());
        assertArrayEquals(point(value + 100), pair.privateKey().toEncodedPoint());
    }

    @Test
    void aliceParametersRoundTrip() {
        // Their keys are given as ByteBuffers of the raw point and read back as public keys.
        var parameters = new SignalAliceParametersBuilder()
                .ourIdentityKey(pair(1))
                .ourBaseKey(pair(2))
                .theirIdentityKey(ByteBuffer.wrap(point(3)))
                .theirSignedPreKey(ByteBuffer.wrap(point(4)))
                .theirOneTimePreKey(ByteBuffer.wrap(point(5)))
                .theirRatchetKey(ByteBuffer.wrap(point(6)))
                .build();
        var decoded = SignalAliceParametersSpec.decode(SignalAliceParametersSpec.encode(parameters));
        assertPair(1, decoded.ourIdentityKey);
        assertPair(2, decoded.ourBaseKey);
        assertKey(3, decoded.theirIdentityKey);
        assertKey(4, decoded.theirSignedPreKey);
        assertKey(5, decoded.theirOneTimePreKey);
        assertKey(6, decoded.theirRatchetKey);
    }

    @Test
    void bobParametersRoundTrip() {
        // Bob's side carries four of our pairs, including the one-time pre-key, and two of their
        // keys.
        var parameters = new SignalBobParametersBuilder()
                .ourIdentityKey(pair(1))
                .ourSignedPreKey(pair(2))
                .ourOneTimePreKey(pair(3))
                .ourRatchetKey(pair(4))
                .theirIdentityKey(ByteBuffer.wrap(point(5)))
                .theirBaseKey(ByteBuffer.wrap(point(6)))
                .build();
        var decoded = SignalBobParametersSpec.decode(SignalBobParametersSpec.encode(parameters));
        assertPair(1, decoded.ourIdentityKey);
        assertPair(2, decoded.ourSignedPreKey);
        assertPair(3, decoded.ourOneTimePreKey);
        assertPair(4, decoded.ourRatchetKey);
        assertKey(5, decoded.theirIdentityKey);
        assertKey(6, decoded.theirBaseKey);
    }

    @Test
    void symmetricParametersRoundTrip() {
        // Each of the six values differs, so a codec that swapped the base, ratchet or identity
        // keys would fail here.
        var parameters = new SignalSymmetricParametersBuilder()
                .ourBaseKey(pair(1))
                .ourRatchetKey(pair(2))
                .ourIdentityKey(pair(3))
                .theirBaseKey(ByteBuffer.wrap(point(4)))
                .theirRatchetKey(ByteBuffer.wrap(point(5)))
                .theirIdentityKey(ByteBuffer.wrap(point(6)))
                .build();
        var decoded = SignalSymmetricParametersSpec.decode(SignalSymmetricParametersSpec.encode(parameters));
        assertPair(1, decoded.ourBaseKey);
        assertPair(2, decoded.ourRatchetKey);
        assertPair(3, decoded.ourIdentityKey);
        assertKey(4, decoded.theirBaseKey);
        assertKey(5, decoded.theirRatchetKey);
        assertKey(6, decoded.theirIdentityKey);
    }

    @Test
    void chainKeyRoundTrip() {
        // Index 300 needs a multi-byte varint; the key is labelled RAW on input and HmacSHA256
        // after decoding, so the label is not stored.
        var chainKey = new SignalChainKeyBuilder().index(300).key(new SecretKeySpec(point(7), "RAW")).build();
        var decoded = SignalChainKeySpec.decode(SignalChainKeySpec.encode(chainKey));
        assertEquals(300, decoded.index);
        assertArrayEquals(point(7), decoded.key.getEncoded());
        assertEquals("HmacSHA256", decoded.key.getAlgorithm());
    }

    @Test
    void messageKeyRoundTrip() {
        // The IV is the first 16 bytes of the 10s point, matching the AES block size.
        var messageKey = new SignalMessageKeyBuilder()
                .counter(12)
                .cipherKey(new SecretKeySpec(point(8), "RAW"))
                .macKey(new SecretKeySpec(point(9), "RAW"))
                .iv(new IvParameterSpec(Arrays.copyOf(point(10), 16)))
                .build();
        var decoded = SignalMessageKeySpec.decode(SignalMessageKeySpec.encode(messageKey));
        assertEquals(12, decoded.counter);
        assertArrayEquals(point(8), decoded.cipherKey.getEncoded());
        // Each decoded key gets the algorithm that the decoder assigns to its field, AES for the
        // cipher key and HmacSHA256 for the MAC key, whatever its label on input.
        assertEquals("AES", decoded.cipherKey.getAlgorithm());
        assertArrayEquals(point(9), decoded.macKey.getEncoded());
        assertEquals("HmacSHA256", decoded.macKey.getAlgorithm());
        assertArrayEquals(Arrays.copyOf(point(10), 16), decoded.iv.getIV());
    }

    @Test
    void absentFieldsDecodeAsNull() {
        // Only ourBaseKey is set, so the decoder must leave every other pair and key null rather
        // than empty.
        var alice = SignalAliceParametersSpec.decode(SignalAliceParametersSpec.encode(new SignalAliceParametersBuilder().ourBaseKey(pair(2)).build()));
        assertPair(2, alice.ourBaseKey);
        assertNull(alice.ourIdentityKey);
        assertNull(alice.theirOneTimePreKey);
        // Empty input gives counter 0, with the keys and the IV left null.
        var messageKey = SignalMessageKeySpec.decode(new byte[0]);
        assertEquals(0, messageKey.counter);
        assertNull(messageKey.cipherKey);
        assertNull(messageKey.iv);
    }
}
