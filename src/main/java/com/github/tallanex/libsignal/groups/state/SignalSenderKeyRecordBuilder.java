/*
 * Fluent builder for SignalSenderKeyRecord that starts with a fresh empty SenderKeyStates
 * collection, so a record built without calling senderKeyStates gets an empty collection of
 * states, not null.
 */
package com.github.tallanex.libsignal.groups.state;

public class SignalSenderKeyRecordBuilder {
    private SignalSenderKeyRecord.SenderKeyStates senderKeyStates;

    public SignalSenderKeyRecordBuilder() {
        this.senderKeyStates = new SignalSenderKeyRecord.SenderKeyStates();
    }

    public SignalSenderKeyRecordBuilder senderKeyStates(SignalSenderKeyRecord.SenderKeyStates senderKeyStates)  {
        this.senderKeyStates = senderKeyStates;
        return this;
    }

    public SignalSenderKeyRecord build()  {
        return new SignalSenderKeyRecord(
                senderKeyStates
        );
    }
}
