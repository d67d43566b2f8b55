package com.github.tallanex.libsignal.key;

/**
 * A common interface for any pair of keys, one private and one public
 */
public sealed interface SignalKeyPair permits SignalIdentityKeyPair, SignalPreKeyPair, SignalSignedKeyPair {
    /**
     * Both keys are typed as identity keys, so pre-key and signed pairs share the identity key
     * classes.
     */
    SignalIdentityPublicKey publicKey();
    SignalIdentityPrivateKey privateKey();
}
