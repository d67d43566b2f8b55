package com.github.tallanex.libsignal.key;

/**
 * The direction of a key
 */
public enum SignalKeyDirection {
    /**
     * Incoming key
     */
    INCOMING,
    /**
     * Outgoing key
     */
    OUTGOING
}
