/*
 * Collects a consistency commitment and an identity key pair through chained setters. build hands
 * both to the SignalDeviceConsistencyMessage constructor. No setter checks its argument, and a
 * field left unset reaches the constructor as null.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.devices.SignalDeviceConsistencyCommitment;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;

public class SignalDeviceConsistencyMessageBuilder {
    private SignalDeviceConsistencyCommitment commitment;
    private SignalIdentityKeyPair identityKeyPair;

    public SignalDeviceConsistencyMessageBuilder commitment(SignalDeviceConsistencyCommitment commitment) {
        this.commitment = commitment;
        return this;
    }

    public SignalDeviceConsistencyMessageBuilder identityKeyPair(SignalIdentityKeyPair identityKeyPair) {
        this.identityKeyPair = identityKeyPair;
        return this;
    }

    public SignalDeviceConsistencyMessage build() {
        return new SignalDeviceConsistencyMessage(commitment, identityKeyPair);
    }
}
