package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;

/**
 * A group message encrypted with a sender key. A message that is built, not decoded, also keeps
 * its version and the signature by the sender's private key over the version byte followed by the
 * encoded message; the private key itself is not kept.
 */
public final class SignalSenderKeyMessage {
    final Integer version;
    final Integer id;
    final Integer iteration;
    final byte[] cipherText;
    final byte[] signature;

    public SignalSenderKeyMessage(Integer id, Integer iteration, byte[] cipherText) {
        this.version = null;
        this.id = id;
        this.iteration = iteration;
        this.cipherText = cipherText;
        this.signature = null;
    }

    /**
     * The encoding runs before signature is assigned, so it sees signature as null. The signed
     * bytes are the version's low byte followed by the encoding, e.g. a 10-byte encoding gives 11
     * signed bytes.
     */
    public SignalSenderKeyMessage(Integer version, Integer id, Integer iteration, byte[] cipherText, SignalIdentityPrivateKey signaturePrivateKey) {
        this.version = version;
        this.id = id;
        this.iteration = iteration;
        this.cipherText = cipherText;
        var encoded = SignalSenderKeyMessageSpec.encode(this);
        var signed = new byte[encoded.length + 1];
        // A null version throws here.
        signed[0] = version.byteValue();
        System.arraycopy(encoded, 0, signed, 1, encoded.length);
        this.signature = SignalXEdDSA.sign(signaturePrivateKey, signed);
    }
}
