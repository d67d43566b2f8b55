package com.github.tallanex.libsignal.protocol;

/**
 * An abstract class representing a plaintext protocol message
 */
public abstract sealed class SignalPlaintextMessage extends SignalProtocolMessage permits SignalDeviceConsistencyMessage  {

}
