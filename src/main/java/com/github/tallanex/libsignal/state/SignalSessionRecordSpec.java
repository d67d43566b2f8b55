package com.github.tallanex.libsignal.state;

import it.auties.protobuf.builtin.ProtobufRepeatedMixin;

import java.util.SequencedCollection;

/**
 * Protobuf codec for SignalSessionRecord. Field 1 is the current state and field 2 repeats once
 * per previous state, in collection order.
 */
public class SignalSessionRecordSpec {
    public static byte[] encode(com.github.tallanex.libsignal.state.SignalSessionRecord protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        var stream = it.auties.protobuf.stream.ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    /**
     * Null previous states are dropped on encode, so a round trip can shorten the collection.
     */
    public static void encode(com.github.tallanex.libsignal.state.SignalSessionRecord protoInputObject, it.auties.protobuf.stream.ProtobufOutputStream protoOutputStream) {
        if(protoInputObject == null) {
            return;
        }
        var sessionState = protoInputObject.sessionState;
        if(sessionState != null) {
            protoOutputStream.writeMessage(1, com.github.tallanex.libsignal.state.SignalSessionStateSpec.sizeOf(sessionState));
            com.github.tallanex.libsignal.state.SignalSessionStateSpec.encode(sessionState, protoOutputStream);
        }
        if(protoInputObject.previousStates != null) {
            for(var previousStatesEntry : protoInputObject.previousStates) {
                if(previousStatesEntry != null) {
                    protoOutputStream.writeMessage(2, com.github.tallanex.libsignal.state.SignalSessionStateSpec.sizeOf(previousStatesEntry));
                    com.github.tallanex.libsignal.state.SignalSessionStateSpec.encode(previousStatesEntry, protoOutputStream);
                }
            }
        }
    }
    public static com.github.tallanex.libsignal.state.SignalSessionRecord decode(byte[] protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        return decode(it.auties.protobuf.stream.ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    /**
     * A missing field 1 leaves sessionState null. Each field 2 is appended, so the order on the
     * wire is the order of the decoded collection.
     */
    public static com.github.tallanex.libsignal.state.SignalSessionRecord decode(it.auties.protobuf.stream.ProtobufInputStream protoInputStream) {
        com.github.tallanex.libsignal.state.SignalSessionState sessionState = null;
        SequencedCollection<com.github.tallanex.libsignal.state.SignalSessionState> previousStates = ProtobufRepeatedMixin.newSequencedCollection();
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> {
                    // If field 1 appears more than once, the last one replaces the earlier ones.
                    sessionState = com.github.tallanex.libsignal.state.SignalSessionStateSpec.decode(protoInputStream.readLengthDelimited());
                }
                case 2 -> {
                    var previousStatesEntry = com.github.tallanex.libsignal.state.SignalSessionStateSpec.decode(protoInputStream.readLengthDelimited());
                    previousStates.add(previousStatesEntry);
                }
                default -> {
                    protoInputStream.readUnknown(false);
                }
            }
        }
        return new com.github.tallanex.libsignal.state.SignalSessionRecord(sessionState, previousStates);
    }
    /**
     * Must mirror encode: the tag, the varint length and the body for each non-null state. The
     * nested sizeOf calls here are repeated in encode, so a large history costs two size passes.
     */
    public static int sizeOf(com.github.tallanex.libsignal.state.SignalSessionRecord protoInputObject) {
        if(protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        var sessionState = protoInputObject.sessionState;
        if(sessionState != null) {
            protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getFieldSize(1, 2);
            var sessionStateSerializedSize = com.github.tallanex.libsignal.state.SignalSessionStateSpec.sizeOf(sessionState);
            protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getVarIntSize(sessionStateSerializedSize);
            protoOutputSize += sessionStateSerializedSize;
        }
        if(protoInputObject.previousStates != null) {
            for(var previousStatesEntry : protoInputObject.previousStates) {
                if(previousStatesEntry != null) {
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getFieldSize(2, 2);
                    var previousStatesEntrySerializedSize = com.github.tallanex.libsignal.state.SignalSessionStateSpec.sizeOf(previousStatesEntry);
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getVarIntSize(previousStatesEntrySerializedSize);
                    protoOutputSize += previousStatesEntrySerializedSize;
                }
            }
        }
        return protoOutputSize;
    }
}
