package com.github.tallanex.libsignal.state;

import java.util.SequencedCollection;

/**
 * A session with one device: the current state and the states it replaced.
 */
public final class SignalSessionRecord {
    final SignalSessionState sessionState;
    /**
     * The replaced states. The record codec tests expect their order to survive encoding and
     * decoding.
     */
    final SequencedCollection<SignalSessionState> previousStates;

    public SignalSessionRecord(SignalSessionState sessionState, SequencedCollection<SignalSessionState> previousStates) {
        this.sessionState = sessionState;
        this.previousStates = previousStates;
    }
}
