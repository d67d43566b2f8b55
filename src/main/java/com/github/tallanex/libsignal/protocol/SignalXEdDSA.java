/*
 * Signs by clamping the private scalar, deriving its Edwards public point and negating the scalar
 * when that point's sign bit is set, so the key matches its positive-x form. A nonce hashed from a
 * prefix, the scalar, the message and 64 fresh random bytes gives the point R. The signature is R
 * followed by s = h·a + r mod the group order, where h is the reduced SHA-512 of R, the public key
 * and the message.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;

import net.i2p.crypto.eddsa.math.GroupElement;
import net.i2p.crypto.eddsa.math.ed25519.Ed25519ScalarOps;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * XEdDSA signatures made with a Curve25519 private key: they verify as Ed25519 signatures under
 * the Edwards form, with a positive x, of the matching Montgomery public key.
 */
final class SignalXEdDSA {
    private static final GroupElement BASE_POINT = EdDSANamedCurveTable.ED_25519_CURVE_SPEC.getB();
    private static final Ed25519ScalarOps SCALAR_OPS = new Ed25519ScalarOps();
    // The group order minus one, little-endian: multiplying a scalar by it negates the scalar.
    private static final byte[] MINUS_ONE = HexFormat.of().parseHex("ecd3f55c1a631258d69cf7a2def9de1400000000000000000000000000000010");
    private static final byte[] ZERO = new byte[32];
    private static final SecureRandom RANDOM = new SecureRandom();

    static byte[] sign(SignalIdentityPrivateKey privateKey, byte[] message) {
        // Cloned because toEncodedPoint returns the key's own array, which the clamping would
        // otherwise change.
        var scalar = privateKey.toEncodedPoint().clone();
        // Clamping clears the low three bits, clears bit 255 and sets bit 254.
        scalar[0] &= (byte) 248;
        scalar[31] &= 127;
        scalar[31] |= 64;
        var publicKey = BASE_POINT.scalarMultiply(scalar).toByteArray();
        var signingScalar = (publicKey[31] & 0x80) != 0 ? SCALAR_OPS.multiplyAndAdd(scalar, MINUS_ONE, ZERO) : scalar;
        // Clearing the sign bit gives the public key in the form an Ed25519 verifier expects,
        // which matches the possibly negated scalar.
        publicKey[31] &= 127;
        var hashPrefix = new byte[32];
        Arrays.fill(hashPrefix, (byte) 0xFF);
        hashPrefix[0] = (byte) 0xFE;
        var random = new byte[64];
        // The random input makes two signatures of the same message differ.
        RANDOM.nextBytes(random);
        var nonce = SCALAR_OPS.reduce(sha512(hashPrefix, signingScalar, message, random));
        var noncePoint = BASE_POINT.scalarMultiply(nonce).toByteArray();
        var challenge = SCALAR_OPS.reduce(sha512(noncePoint, publicKey, message));
        // copyOf pads the point to 64 bytes, and the first 32 hold R.
        var signature = Arrays.copyOf(noncePoint, 64);
        System.arraycopy(SCALAR_OPS.multiplyAndAdd(challenge, signingScalar, nonce), 0, signature, 32, 32);
        return signature;
    }

    private static byte[] sha512(byte[]... inputs) {
        try {
            var digest = MessageDigest.getInstance("SHA-512");
            for (var input : inputs) {
                digest.update(input);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException exception) {
            throw new UnsupportedOperationException("Missing SHA-512 implementation", exception);
        }
    }
}
