package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;

/**
 * Fluent builder for SignalSenderKeyMessage. Every setter stores its value as given and returns
 * this, so calls can be chained in any order.
 */
public class SignalSenderKeyMessageBuilder {
    private Integer version;

    private Integer id;

    private Integer iteration;

    private byte[] cipherText;

    /**
     * The private key is only passed to the SignalSenderKeyMessage constructor; the spec never
     * writes it, so it is not part of the encoded form.
     */
    private SignalIdentityPrivateKey signaturePrivateKey;

    /**
     * Constructs a builder for a {@link SignalSenderKeyMessage}.
     */
    public SignalSenderKeyMessageBuilder() {
        super();
    }

    /**
     * sets the version.
     *
     * @param version the version
     * @return the Builder object
     */
    public SignalSenderKeyMessageBuilder version(Integer version) {
        this.version = version;
        return this;
    }

    /**
     * sets the id.
     *
     * @param id the id
     * @return the Builder object
     */
    public SignalSenderKeyMessageBuilder id(Integer id) {
        this.id = id;
        return this;
    }

    /**
     * sets the iteration.
     *
     * @param iteration the iteration
     * @return the Builder object
     */
    public SignalSenderKeyMessageBuilder iteration(Integer iteration) {
        this.iteration = iteration;
        return this;
    }

    /**
     * sets the cipher text.
     *
     * @param cipherText the cipher text
     * @return the Builder object
     */
    public SignalSenderKeyMessageBuilder cipherText(byte[] cipherText) {
        this.cipherText = cipherText;
        return this;
    }

    /**
     * sets the signature private key.
     *
     * @param signaturePrivateKey the private key
     * @return the Builder object
     */
    public SignalSenderKeyMessageBuilder signaturePrivateKey(SignalIdentityPrivateKey signaturePrivateKey) {
        this.signaturePrivateKey = signaturePrivateKey;
        return this;
    }

    /**
     * builds the sender key message.
     *
     * @return the message
     */
    public SignalSenderKeyMessage build() {
        // Nothing is checked here: fields that were never set reach the constructor as null, and
        // any checks are left to that constructor.
        return new SignalSenderKeyMessage(
                version,
                id,
                iteration,
                cipherText,
                signaturePrivateKey);
    }
}
