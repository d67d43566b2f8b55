/*
 * Round-trips each piece of the persisted session state through its codec: pending key exchange,
 * pending pre-key, pre-key bundle, session chain, session state and session record. The helpers
 * build nested objects whose values are distinct small numbers, so each decoded field can be
 * identified by the number it should carry, and message keys are compared by their encodings. The
 * larger round trips also re-encode the decoded object and require identical bytes. The last tests
 * pin down the defaults for absent fields and the dropping of null list entries.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalChainKeyBuilder;
import com.github.tallanex.libsignal.ratchet.SignalChainKeySpec;
import com.github.tallanex.libsignal.ratchet.SignalMessageKey;
import com.github.tallanex.libsignal.ratchet.SignalMessageKeyBuilder;
import com.github.tallanex.libsignal.ratchet.SignalMessageKeySpec;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

class SignalSessionCodecTest {
    private static byte[] point(int value) {
        var point = new byte[32];
        Arrays.fill(point, (byte) value);
        return point;
    }

    private static ByteBuffer buffer(int value) {
        return ByteBuffer.wrap(point(value));
    }

    private static SignalIdentityPublicKey publicKey(int value) {
        return SignalIdentityPublicKey.ofDirect(point(value));
    }

    /**
     * The counter also fills the cipher key, and the counter plus one fills the MAC key, so
     * message keys with different counters encode differently.
     */
    private static SignalMessageKey messageKey(int counter) {
        return new SignalMessageKeyBuilder()
                .counter(counter)
                .cipherKey(new SecretKeySpec(point(counter), "AES"))
                .macKey(new SecretKeySpec(point(counter + 1), "HmacSHA256"))
                .iv(new IvParameterSpec(new byte[16]))
                .build();
    }

    /**
     * From one value v: ratchet public key v, private key v + 1, and chain key index v with key
     * bytes v + 2; for example, chain(20) gives 20, 21, and index 20 with 22s.
     */
    private static SignalSessionChain chain(int value, SignalMessageKey... messageKeys) {
        var keys = new SignalSessionChain.MessageKeys();
        keys.addAll(Arrays.asList(messageKeys));
        return new SignalSessionChainBuilder()
                .senderRatchetKey(buffer(value))
                .senderRatchetKeyPrivate(buffer(value + 1))
                .chainKey(new SignalChainKeyBuilder().index(value).key(new SecretKeySpec(point(value + 2), "HmacSHA256")).build())
                .messageKeys(keys)
                .build();
    }

    /**
     * Every fixed field gets its own number from 1 to 13, and only the version and the receiver
     * chains vary, so each decoded field can be matched to the number set here.
     */
    private static SignalSessionState state(int version, SignalSessionChain... receiverChains) {
        var chains = new SignalSessionState.ReceiverChains();
        chains.addAll(Arrays.asList(receiverChains));
        return new SignalSessionStateBuilder()
                .sessionVersion(version)
                .localIdentityPublic(buffer(1))
                .remoteIdentityPublic(buffer(2))
                .rootKey(buffer(3))
                .previousCounter(4)
                .senderChain(chain(5, messageKey(1)))
                .receiverChains(chains)
                .pendingKeyExchange(new SignalPendingKeyExchangeBuilder().sequence(6).localBaseKey(buffer(7)).build())
                .pendingPreKey(new SignalPendingPreKeyBuilder().preKeyId(8).baseKey(buffer(9)).signedKeyId(10).build())
                .remoteRegistrationId(11)
                .localRegistrationId(12)
                .needsRefresh(true)
                .baseKey(ByteBuffer.wrap(new byte[]{13}))
                .build();
    }

    /**
     * Compares the sizes first, then each pair of keys by encoded bytes in list order, without
     * relying on equals.
     */
    private static void assertMessageKeys(List<SignalMessageKey> expected, List<SignalMessageKey> actual) {
        assertEquals(expected.size(), actual.size());
        for (var i = 0; i < expected.size(); i++) {
            assertArrayEquals(SignalMessageKeySpec.encode(expected.get(i)), SignalMessageKeySpec.encode(actual.get(i)));
        }
    }

    @Test
    void pendingKeyExchangeRoundTrip() {
        // Six keys, each with its own fill value, would catch a codec that swaps public and
        // private fields.
        var exchange = new SignalPendingKeyExchangeBuilder()
                .sequence(300)
                .localBaseKey(buffer(1))
                .localBaseKeyPrivate(buffer(2))
                .localRatchetKey(buffer(3))
                .localRatchetKeyPrivate(buffer(4))
                .localIdentityKey(buffer(5))
                .localIdentityKeyPrivate(buffer(6))
                .build();
        var decoded = SignalPendingKeyExchangeSpec.decode(SignalPendingKeyExchangeSpec.encode(exchange));
        assertEquals(300, decoded.sequence);
        assertArrayEquals(point(1), decoded.localBaseKey.toEncodedPoint());
        assertArrayEquals(point(2), decoded.localBaseKeyPrivate.toEncodedPoint());
        assertArrayEquals(point(3), decoded.localRatchetKey.toEncodedPoint());
        assertArrayEquals(point(4), decoded.localRatchetKeyPrivate.toEncodedPoint());
        assertArrayEquals(point(5), decoded.localIdentityKey.toEncodedPoint());
        assertArrayEquals(point(6), decoded.localIdentityKeyPrivate.toEncodedPoint());
    }

    @Test
    void pendingPreKeyRoundTrip() {
        // A negative signedKeyId must come back unchanged.
        var pendingPreKey = new SignalPendingPreKeyBuilder().preKeyId(1).baseKey(buffer(2)).signedKeyId(-3).build();
        var decoded = SignalPendingPreKeySpec.decode(SignalPendingPreKeySpec.encode(pendingPreKey));
        assertEquals(1, decoded.preKeyId);
        assertArrayEquals(point(2), decoded.baseKey.toEncodedPoint());
        assertEquals(-3, decoded.signedKeyId);
    }

    @Test
    void preKeyBundleRoundTrip() {
        var bundle = new SignalPreKeyBundleBuilder()
                .registrationId(1)
                .deviceId(2)
                .preKeyId(3)
                .preKeyPublic(buffer(4))
                .signedPreKeyId(5)
                .signedPreKeyPublic(buffer(6))
                .signedPreKeySignature(ByteBuffer.wrap(new byte[64]))
                .identityKey(buffer(8))
                .build();
        var decoded = SignalPreKeyBundleSpec.decode(SignalPreKeyBundleSpec.encode(bundle));
        assertEquals(List.of(1, 2, 3, 5), List.of(decoded.registrationId, decoded.deviceId, decoded.preKeyId, decoded.signedPreKeyId));
        assertArrayEquals(point(4), decoded.preKeyPublic.toEncodedPoint());
        assertArrayEquals(point(6), decoded.signedPreKeyPublic.toEncodedPoint());
        // The signature goes in as a ByteBuffer and comes back as a byte array.
        assertArrayEquals(new byte[64], decoded.signedPreKeySignature);
        assertArrayEquals(point(8), decoded.identityKey.toEncodedPoint());
    }

    @Test
    void sessionChainRoundTrip() {
        // Two message keys check both the key list and its order.
        var chain = chain(20, messageKey(1), messageKey(2));
        var encoded = SignalSessionChainSpec.encode(chain);
        var decoded = SignalSessionChainSpec.decode(encoded);
        assertArrayEquals(point(20), decoded.senderRatchetKey.toEncodedPoint());
        assertArrayEquals(point(21), decoded.senderRatchetKeyPrivate.toEncodedPoint());
        assertArrayEquals(SignalChainKeySpec.encode(chain.chainKey), SignalChainKeySpec.encode(decoded.chainKey));
        assertMessageKeys(chain.messageKeys, decoded.messageKeys);
        // Re-encoding the decoded chain must give the same bytes, so nothing is lost or reordered.
        assertArrayEquals(encoded, SignalSessionChainSpec.encode(decoded));
    }

    @Test
    void sessionStateRoundTrip() {
        // Two receiver chains, the second with no message keys, check that the chain order and an
        // empty key list both survive.
        var state = state(3, chain(30, messageKey(4)), chain(40));
        var encoded = SignalSessionStateSpec.encode(state);
        var decoded = SignalSessionStateSpec.decode(encoded);
        assertEquals(3, decoded.sessionVersion);
        assertArrayEquals(point(1), decoded.localIdentityPublic.toEncodedPoint());
        assertArrayEquals(point(2), decoded.remoteIdentityPublic.toEncodedPoint());
        // The root key, given as 32 bytes, is read back through key().
        assertArrayEquals(point(3), decoded.rootKey.key().toEncodedPoint());
        assertEquals(4, decoded.previousCounter);
        assertArrayEquals(point(5), decoded.senderChain.senderRatchetKey.toEncodedPoint());
        assertEquals(2, decoded.receiverChains.size());
        assertArrayEquals(point(40), decoded.receiverChains.get(1).senderRatchetKey.toEncodedPoint());
        assertEquals(6, decoded.pendingKeyExchange.sequence);
        assertEquals(8, decoded.pendingPreKey.preKeyId);
        assertEquals(11, decoded.remoteRegistrationId);
        assertEquals(12, decoded.localRegistrationId);
        assertTrue(decoded.needsRefresh);
        assertArrayEquals(new byte[]{13}, decoded.baseKey);
        // Re-encoding must match byte for byte across all the nested chains and pending records.
        assertArrayEquals(encoded, SignalSessionStateSpec.encode(decoded));
    }

    @Test
    void sessionRecordKeepsTheStatesInOrder() {
        // The previous states are given as versions 2 then 1, and the decoded list keeps that
        // order rather than sorting it.
        var record = new SignalSessionRecordBuilder()
                .sessionState(state(3, chain(30, messageKey(1), messageKey(2))))
                .previousStates(new ArrayList<>(List.of(state(2, chain(20, messageKey(3))), state(1, chain(10), chain(11, messageKey(4))))))
                .build();
        var encoded = SignalSessionRecordSpec.encode(record);
        var decoded = SignalSessionRecordSpec.decode(encoded);
        assertEquals(3, decoded.sessionState.sessionVersion);
        assertEquals(List.of(2, 1), decoded.previousStates.stream().map(state -> state.sessionVersion).toList());
        // The last previous state has two receiver chains, and its second chain keeps its one
        // message key.
        var oldest = decoded.previousStates.getLast();
        assertArrayEquals(point(11), oldest.receiverChains.get(1).senderRatchetKey.toEncodedPoint());
        assertMessageKeys(List.of(messageKey(4)), oldest.receiverChains.get(1).messageKeys);
        assertArrayEquals(encoded, SignalSessionRecordSpec.encode(decoded));
    }

    @Test
    void absentFieldsKeepTheirDefaults() {
        // Without ids, both boxed ids decode as null.
        var pendingPreKey = SignalPendingPreKeySpec.decode(SignalPendingPreKeySpec.encode(new SignalPendingPreKeyBuilder().baseKey(buffer(1)).build()));
        assertNull(pendingPreKey.preKeyId);
        assertNull(pendingPreKey.signedKeyId);
        // With empty input, the bundle's ids fall back to 0 rather than null, while its identity
        // key stays null.
        var bundle = SignalPreKeyBundleSpec.decode(new byte[0]);
        assertEquals(0, bundle.registrationId);
        assertEquals(0, bundle.signedPreKeyId);
        assertNull(bundle.identityKey);
        // An empty state has a null version and root key, needsRefresh false, and an empty
        // receiver chain list rather than null.
        var state = SignalSessionStateSpec.decode(new byte[0]);
        assertNull(state.sessionVersion);
        assertNull(state.rootKey);
        assertFalse(state.needsRefresh);
        assertTrue(state.receiverChains.isEmpty());
    }

    @Test
    void nullEntriesAreDropped() {
        // A null previous state, a null receiver chain and a null message key are each dropped on
        // encode; sessionState is never set and so decodes as null.
        var record = new SignalSessionRecordBuilder()
                .previousStates(new ArrayList<>(Arrays.asList(null, state(1, null, chain(10, null, messageKey(1))))))
                .build();
        var decoded = SignalSessionRecordSpec.decode(SignalSessionRecordSpec.encode(record));
        assertNull(decoded.sessionState);
        assertEquals(1, decoded.previousStates.size());
        var chains = decoded.previousStates.getFirst().receiverChains;
        assertEquals(1, chains.size());
        assertEquals(1, chains.getFirst().messageKeys.size());
    }
}
