/*
 * Checks the protocol messages against the JDK's own cryptography rather than against stored
 * bytes. keyPair makes real X25519 key pairs with the JDK, and verifies maps a Montgomery public
 * key to its Ed25519 form so the JDK can check the signatures that the message builders produce.
 * The tests then confirm which bytes each signature or MAC covers and that each message
 * round-trips through its codec. Device consistency commitments are checked to ignore key order
 * but to depend on the generation and on the key set.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.devices.SignalDeviceConsistencyCommitment;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.EdECPoint;
import java.security.spec.EdECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

class SignalProtocolMessageTest {
    /**
     * The prime 2^255 - 19 of the Curve25519 field, used for the modular inverse in verifies.
     */
    private static final BigInteger FIELD_PRIME = BigInteger.TWO.pow(255).subtract(BigInteger.valueOf(19));

    /**
     * Key points are little-endian, while BigInteger reads big-endian, so the bytes are reversed
     * before a number is built from them.
     */
    private static byte[] reverse(byte[] bytes) {
        var reversed = new byte[bytes.length];
        for (var i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    // The JDK's X25519 of the scalar and the base point u = 9 gives the public key.
    private static SignalIdentityKeyPair keyPair(int value) throws GeneralSecurityException {
        // Every scalar byte holds the same value; X25519 in the JDK clamps the scalar during the
        // computation, while the private key wrapper is given the unclamped bytes.
        var scalar = new byte[32];
        Arrays.fill(scalar, (byte) value);
        var factory = KeyFactory.getInstance("X25519");
        var agreement = KeyAgreement.getInstance("X25519");
        agreement.init(factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, scalar)));
        // doPhase must be called with lastPhase true before generateSecret; the 32 secret bytes
        // are then used directly as the encoded public point.
        agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, BigInteger.valueOf(9))), true);
        return new SignalIdentityKeyPair(SignalIdentityPublicKey.ofDirect(agreement.generateSecret()), SignalIdentityPrivateKey.ofDirect(scalar));
    }

    // Verifies with the JDK's Ed25519 under the Edwards point y = (u - 1) / (u + 1), sign bit 0.
    private static boolean verifies(SignalIdentityPublicKey publicKey, byte[] message, byte[] signature) throws GeneralSecurityException {
        var u = new BigInteger(1, reverse(publicKey.toEncodedPoint()));
        // modInverse throws ArithmeticException if u + 1 is divisible by the prime; mod keeps y in
        // the range 0 to p - 1.
        var y = u.subtract(BigInteger.ONE).multiply(u.add(BigInteger.ONE).modInverse(FIELD_PRIME)).mod(FIELD_PRIME);
        var edwardsKey = KeyFactory.getInstance("Ed25519").generatePublic(new EdECPublicKeySpec(NamedParameterSpec.ED25519, new EdECPoint(false, y)));
        var verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(edwardsKey);
        verifier.update(message);
        // A false result means the signature does not match; a malformed signature can instead
        // make verify throw SignatureException.
        return verifier.verify(signature);
    }

    /**
     * Fills the point with one byte; for example, -2 gives 32 bytes of 0xFE.
     */
    private static SignalIdentityPublicKey publicKey(int value) {
        var point = new byte[32];
        Arrays.fill(point, (byte) value);
        return SignalIdentityPublicKey.ofDirect(point);
    }

    @Test
    void deviceConsistencyMessageIsSignedAndRoundTrips() throws GeneralSecurityException {
        // The Edwards form of the public key made from 2s has a positive x, the one from 3s a
        // negative x, so the signer keeps the scalar for the first and negates it for the second.
        for (var value : new int[]{2, 3}) {
            var identity = keyPair(value);
            // Generation 7 over the signer's key and the key made from 4s; the signature must
            // cover exactly commitment.toSerialized().
            var commitment = new SignalDeviceConsistencyCommitment(7, List.of(identity.publicKey(), keyPair(4).publicKey()));
            var message = new SignalDeviceConsistencyMessageBuilder().commitment(commitment).identityKeyPair(identity).build();
            assertEquals(7, message.generation);
            assertTrue(verifies(identity.publicKey(), commitment.toSerialized(), message.signature));
            // The signature is checked against the wrong key, and then against another
            // commitment's bytes, and both checks must fail.
            assertFalse(verifies(keyPair(4).publicKey(), commitment.toSerialized(), message.signature));
            var otherCommitment = new SignalDeviceConsistencyCommitment(8, List.of(identity.publicKey()));
            assertFalse(verifies(identity.publicKey(), otherCommitment.toSerialized(), message.signature));
            // Only the generation and the signature are compared after decoding.
            var decoded = SignalDeviceConsistencyMessageSpec.decode(SignalDeviceConsistencyMessageSpec.encode(message));
            assertEquals(7, decoded.generation);
            assertArrayEquals(message.signature, decoded.signature);
        }
    }

    @Test
    void commitmentIgnoresKeyOrderButNotGeneration() {
        var keys = List.of(publicKey(1), publicKey(-2), publicKey(3));
        var commitment = new SignalDeviceConsistencyCommitment(1, keys);
        // reversed() gives the keys in the opposite order, yet the serialized commitment must be
        // the same bytes.
        var reordered = new SignalDeviceConsistencyCommitment(1, keys.reversed());
        assertArrayEquals(commitment.toSerialized(), reordered.toSerialized());
        // The result is 64 bytes for these three keys; the next checks show that changing the
        // generation or dropping a key changes it.
        assertEquals(64, commitment.toSerialized().length);
        assertFalse(Arrays.equals(commitment.toSerialized(), new SignalDeviceConsistencyCommitment(2, keys).toSerialized()));
        assertFalse(Arrays.equals(commitment.toSerialized(), new SignalDeviceConsistencyCommitment(1, keys.subList(0, 2)).toSerialized()));
    }

    @Test
    void senderKeyMessageIsSignedAndRoundTrips() throws GeneralSecurityException {
        var signer = keyPair(5);
        // Version 3, id 1, iteration 2 and a two-byte ciphertext, signed with the private key of
        // the 5s pair.
        var message = new SignalSenderKeyMessageBuilder().version(3).id(1).iteration(2).cipherText(new byte[]{4, 5}).signaturePrivateKey(signer.privateKey()).build();
        var encoded = SignalSenderKeyMessageSpec.encode(message);
        // The signature covers one byte 3 in front of the encoded message, so a verifier must
        // rebuild that prefix; the encoded bytes alone do not verify.
        var signed = new byte[encoded.length + 1];
        signed[0] = 3;
        System.arraycopy(encoded, 0, signed, 1, encoded.length);
        assertTrue(verifies(signer.publicKey(), signed, message.signature));
        assertFalse(verifies(signer.publicKey(), encoded, message.signature));
        // decode takes the encoded bytes without the leading byte.
        var decoded = SignalSenderKeyMessageSpec.decode(encoded);
        assertEquals(1, decoded.id);
        assertEquals(2, decoded.iteration);
        assertArrayEquals(new byte[]{4, 5}, decoded.cipherText);
    }

    @Test
    void signalMessageMacCoversBothIdentitiesAndRoundTrips() throws GeneralSecurityException {
        var macKey = new SecretKeySpec(new byte[32], "HmacSHA256");
        var builder = new SignalMessageBuilder()
                .hmacSha256(Mac.getInstance("HmacSHA256"))
                .version(3)
                .senderRatchetKey(publicKey(1))
                .counter(300)
                .previousCounter(2)
                .ciphertext(new byte[]{9, 9})
                .localIdentityKey(publicKey(4))
                .remoteIdentityKey(publicKey(5))
                .macKey(macKey);
        var message = builder.build();
        var encoded = SignalMessageSpec.encode(message);
        // Recomputes HMAC-SHA256 over the local then the remote serialized identity key, the byte
        // 3 and the encoded message, and compares the whole output with message.mac.
        var expected = Mac.getInstance("HmacSHA256");
        expected.init(macKey);
        expected.update(publicKey(4).toSerialized());
        expected.update(publicKey(5).toSerialized());
        expected.update((byte) 3);
        assertArrayEquals(expected.doFinal(encoded), message.mac);
        // Reusing the builder with another remote identity must change the MAC, which shows that
        // the remote key is part of what it covers.
        assertFalse(Arrays.equals(message.mac, builder.remoteIdentityKey(publicKey(6)).build().mac));
        var decoded = SignalMessageSpec.decode(encoded);
        assertArrayEquals(publicKey(1).toSerialized(), decoded.senderRatchetKey.toSerialized());
        assertEquals(300, decoded.counter);
        assertEquals(2, decoded.previousCounter);
        assertArrayEquals(new byte[]{9, 9}, decoded.ciphertext);
    }

    @Test
    void preKeyMessageKeepsItsVersionAndRoundTrips() {
        var inner = new byte[]{1, 2, 3};
        var message = new SignalPreKeyMessageBuilder().version(3).preKeyId(1).baseKey(publicKey(2)).identityKey(publicKey(3)).serializedSignalMessage(inner).registrationId(4).signedPreKeyId(5).build();
        // The version is checked on the built message only and is not compared after decoding.
        assertEquals(3, message.version);
        var decoded = SignalPreKeyMessageSpec.decode(SignalPreKeyMessageSpec.encode(message));
        assertEquals(1, decoded.preKeyId);
        assertArrayEquals(publicKey(2).toSerialized(), decoded.baseKey.toSerialized());
        assertArrayEquals(publicKey(3).toSerialized(), decoded.identityKey.toSerialized());
        assertArrayEquals(inner, decoded.serializedSignalMessage);
        assertEquals(4, decoded.registrationId);
        assertEquals(5, decoded.signedPreKeyId);
        // Empty input leaves the boxed preKeyId null, so an absent pre-key id can be told apart
        // from id 0.
        assertNull(SignalPreKeyMessageSpec.decode(new byte[0]).preKeyId);
    }

    @Test
    void senderKeyDistributionMessageKeepsItsVersionAndRoundTrips() {
        // The chain key goes in labelled HmacSHA256 and comes back labelled AES, so the label is
        // not encoded and the decoder sets AES.
        var chainKey = new SecretKeySpec(new byte[]{7, 7, 7}, "HmacSHA256");
        var message = new SignalSenderKeyDistributionMessageBuilder().version(3).id(1).iteration(2).chainKey(chainKey).signatureKey(publicKey(4)).build();
        assertEquals(3, message.version);
        var decoded = SignalSenderKeyDistributionMessageSpec.decode(SignalSenderKeyDistributionMessageSpec.encode(message));
        assertEquals(1, decoded.id);
        assertEquals(2, decoded.iteration);
        assertArrayEquals(chainKey.getEncoded(), decoded.chainKey.getEncoded());
        assertEquals("AES", decoded.chainKey.getAlgorithm());
        assertArrayEquals(publicKey(4).toSerialized(), decoded.signatureKey.toSerialized());
    }
}
