package com.github.tallanex.libsignal.protocol;

/**
 * An abstract class representing a protocol message
 */
public abstract sealed class SignalProtocolMessage permits SignalPlaintextMessage {

}
