/*
 * Round-trips the group ratchet's chain key and message key through their encoders and decoders,
 * and checks what an empty builder decodes to.
 */
package com.github.tallanex.libsignal.groups.ratchet;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;

import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.*;

class SignalSenderRatchetCodecTest {
    @Test
    void chainKeyRoundTrip() {
        var seed = new byte[]{1, 2, 3, 4};
        // The seed goes in labelled RAW and comes back labelled HmacSHA256, so the label is not
        // encoded and the decoder sets the algorithm name itself.
        var chainKey = new SignalSenderChainKeyBuilder().iteration(300).seed(new SecretKeySpec(seed, "RAW")).build();
        var decoded = SignalSenderChainKeySpec.decode(SignalSenderChainKeySpec.encode(chainKey));
        assertEquals(300, decoded.iteration);
        assertArrayEquals(seed, decoded.seed.getEncoded());
        assertEquals("HmacSHA256", decoded.seed.getAlgorithm());
    }

    @Test
    void messageKeyRoundTrip() {
        var seed = new byte[]{5, 6, 7};
        // The builder takes the seed as a ByteBuffer, while the decoded key exposes a plain byte
        // array, compared element by element.
        var messageKey = new SignalSenderMessageKeyBuilder().iteration(9).seed(ByteBuffer.wrap(seed)).build();
        var decoded = SignalSenderMessageKeySpec.decode(SignalSenderMessageKeySpec.encode(messageKey));
        assertEquals(9, decoded.iteration);
        assertArrayEquals(seed, decoded.seed);
    }

    @Test
    void absentSeedDecodesAsNull() {
        // With nothing set, the iteration decodes to 0 and both seeds to null, so an absent seed
        // is not turned into an empty array.
        var chainKey = SignalSenderChainKeySpec.decode(SignalSenderChainKeySpec.encode(new SignalSenderChainKeyBuilder().build()));
        var messageKey = SignalSenderMessageKeySpec.decode(SignalSenderMessageKeySpec.encode(new SignalSenderMessageKeyBuilder().build()));
        assertEquals(0, chainKey.iteration);
        assertNull(chainKey.seed);
        assertNull(messageKey.seed);
    }
}
