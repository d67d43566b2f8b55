/*
 * Round-trips group sender key states and records through their codecs. The state helper derives
 * every key from one id, so a decoded value can be matched to the state it came from, and chain
 * and message keys are compared by re-encoding them rather than by equals. The tests also check
 * that a record keeps insertion order, re-encodes to identical bytes, encodes as zero bytes when
 * empty and drops null entries.
 */
package com.github.tallanex.libsignal.groups.state;

import com.github.tallanex.libsignal.groups.ratchet.SignalSenderChainKeyBuilder;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderChainKeySpec;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderMessageKey;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderMessageKeyBuilder;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderMessageKeySpec;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

class SignalSenderKeyStateCodecTest {
    /**
     * The id doubles as the chain iteration and as the fill byte of one 32-byte array used as
     * seed, public key and private key; for example, id 4 gives thirty-two 0x04 bytes.
     */
    private static SignalSenderKeyState state(int id, SignalSenderMessageKey... messageKeys) {
        var keys = new SignalSenderKeyState.MessageKeys();
        keys.addAll(Arrays.asList(messageKeys));
        var point = new byte[32];
        Arrays.fill(point, (byte) id);
        return new SignalSenderKeyStateBuilder()
                .id(id)
                .senderChainKey(new SignalSenderChainKeyBuilder().iteration(id).seed(new SecretKeySpec(point, "HmacSHA256")).build())
                .signatureKey(new SignalIdentityKeyPair(SignalIdentityPublicKey.ofDirect(point), SignalIdentityPrivateKey.ofDirect(point)))
                .messageKeys(keys)
                .build();
    }

    /**
     * A one-byte seed equal to the iteration, cast to byte, so each message key encodes
     * differently.
     */
    private static SignalSenderMessageKey messageKey(int iteration) {
        return new SignalSenderMessageKeyBuilder().iteration(iteration).seed(new byte[]{(byte) iteration}).build();
    }

    @Test
    void stateRoundTrip() {
        var state = state(4, messageKey(1), messageKey(2));
        var decoded = SignalSenderKeyStateSpec.decode(SignalSenderKeyStateSpec.encode(state));
        assertEquals(4, decoded.id);
        // Comparing encodings covers both iteration and seed bytes without relying on how the
        // decoded key implements equals.
        assertArrayEquals(SignalSenderChainKeySpec.encode(state.senderChainKey), SignalSenderChainKeySpec.encode(decoded.senderChainKey));
        assertArrayEquals(state.signatureKey.publicKey().toSerialized(), decoded.signatureKey.publicKey().toSerialized());
        assertEquals(2, decoded.messageKeys.size());
        // Index 1 must hold the key with iteration 2, so the list order survives the round trip.
        assertArrayEquals(SignalSenderMessageKeySpec.encode(messageKey(2)), SignalSenderMessageKeySpec.encode(decoded.messageKeys.get(1)));
    }

    @Test
    void recordRoundTripKeepsStateOrder() {
        var record = new SignalSenderKeyRecordBuilder().build();
        // Ids 3 then 1: the decoded order follows insertion, not the id.
        record.senderKeyStates.add(state(3));
        record.senderKeyStates.add(state(1, messageKey(5)));
        var encoded = SignalSenderKeyRecordSpec.encode(record);
        var decoded = SignalSenderKeyRecordSpec.decode(encoded);
        assertEquals(3, decoded.senderKeyStates.get(0).id);
        assertEquals(1, decoded.senderKeyStates.get(1).id);
        assertArrayEquals(encoded, SignalSenderKeyRecordSpec.encode(decoded));
        assertEquals(0, SignalSenderKeyRecordSpec.encode(new SignalSenderKeyRecordBuilder().build()).length);
    }

    @Test
    void nullEntriesAreDropped() {
        var record = new SignalSenderKeyRecordBuilder().build();
        // A null state, and a null message key between two real ones, are skipped on encode, which
        // leaves one state with two keys after decoding.
        record.senderKeyStates.add(null);
        record.senderKeyStates.add(state(2, messageKey(1), null, messageKey(3)));
        var decoded = SignalSenderKeyRecordSpec.decode(SignalSenderKeyRecordSpec.encode(record));
        assertEquals(1, decoded.senderKeyStates.size());
        assertEquals(2, decoded.senderKeyStates.getFirst().messageKeys.size());
    }
}
