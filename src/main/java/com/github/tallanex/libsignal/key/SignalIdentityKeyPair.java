package com.github.tallanex.libsignal.key;

/**
 * A public identity key with its private key.
 */
public record SignalIdentityKeyPair(SignalIdentityPublicKey publicKey, SignalIdentityPrivateKey privateKey) implements SignalKeyPair {

}
