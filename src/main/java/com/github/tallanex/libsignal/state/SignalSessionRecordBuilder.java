/*
 * Collects a current session state and an ordered collection of earlier states for a
 * SignalSessionRecord, handing both to the record constructor in build(). Each setter returns the
 * builder for chaining.
 */
package com.github.tallanex.libsignal.state;

import it.auties.protobuf.builtin.ProtobufRepeatedMixin;

import java.util.SequencedCollection;

public class SignalSessionRecordBuilder {
    private SignalSessionState sessionState;
    private SequencedCollection<SignalSessionState> previousStates;

    public SignalSessionRecordBuilder() {
        this.sessionState = null;
        // Previous states default to an empty sequenced collection rather than null, while the
        // current state defaults to null.
        this.previousStates = ProtobufRepeatedMixin.newSequencedCollection();
    }

    public SignalSessionRecordBuilder sessionState(SignalSessionState sessionState) {
        this.sessionState = sessionState;
        return this;
    }

    public SignalSessionRecordBuilder previousStates(SequencedCollection<SignalSessionState> previousStates) {
        this.previousStates = previousStates;
        return this;
    }

    public SignalSessionRecord build() {
        return new SignalSessionRecord(sessionState, previousStates);
    }
}
