package com.github.tallanex.libsignal.groups.state;

import java.util.ArrayList;

/**
 * Every state that is kept for one group sender key.
 */
public final class SignalSenderKeyRecord {
    final SenderKeyStates senderKeyStates;

    /**
     * The list is kept by reference, so later changes to it show in this record.
     */
    public SignalSenderKeyRecord(SenderKeyStates senderKeyStates) {
        this.senderKeyStates = senderKeyStates;
    }

    /**
     * The sender key states in insertion order.
     */
    public static final class SenderKeyStates extends ArrayList<SignalSenderKeyState> {

    }
}
