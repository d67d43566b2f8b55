/*
 * Converts a SignalSessionRecord to and from protobuf bytes. The current session state is nested
 * field 1, and each earlier state is a repeated nested field 2. Every state is encoded, sized and
 * decoded through SignalSessionStateSpec. The byte-array encode sizes its buffer with sizeOf
 * before streaming, so encode and sizeOf must skip the same null values. Decoding keeps previous
 * states in the order they appear in the input.
 */
package com.github.tallanex.libsignal.state;

import it.auties.protobuf.builtin.ProtobufRepeatedMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import java.util.SequencedCollection;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

public class SignalSessionRecordSpec {
    public static byte[] encode(SignalSessionRecord protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        // The buffer is allocated at the size sizeOf reports, which counts each nested state's
        // tag, length prefix and body.
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    public static void encode(SignalSessionRecord protoInputObject, ProtobufOutputStream protoOutputStream) {
        if(protoInputObject == null) {
            return;
        }
        var sessionState = protoInputObject.sessionState;
        if(sessionState != null) {
            // The state's size is passed to writeMessage before its body is streamed, so the
            // length prefix precedes the body. A null current state omits field 1 entirely.
            protoOutputStream.writeMessage(1, SignalSessionStateSpec.sizeOf(sessionState));
            SignalSessionStateSpec.encode(sessionState, protoOutputStream);
        }
        if(protoInputObject.previousStates != null) {
            // Previous states are written in the collection's iteration order, and null entries
            // are skipped just as sizeOf skips them.
            for(var previousStatesEntry : protoInputObject.previousStates) {
                if(previousStatesEntry != null) {
                    protoOutputStream.writeMessage(2, SignalSessionStateSpec.sizeOf(previousStatesEntry));
                    SignalSessionStateSpec.encode(previousStatesEntry, protoOutputStream);
                }
            }
        }
    }
    public static SignalSessionRecord decode(byte[] protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    /**
     * Starts with a null current state and an empty previous-state collection. Input with no field
     * 2 therefore still yields a non-null collection.
     */
    public static SignalSessionRecord decode(ProtobufInputStream protoInputStream) {
        SignalSessionState sessionState = null;
        SequencedCollection<SignalSessionState> previousStates = ProtobufRepeatedMixin.newSequencedCollection();
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> {
                    // If field 1 appears more than once, the last one decoded becomes the current
                    // state.
                    sessionState = SignalSessionStateSpec.decode(protoInputStream.readLengthDelimited());
                }
                case 2 -> {
                    // Entries are appended in input order, which preserves the order encode wrote
                    // them in.
                    previousStates.add(SignalSessionStateSpec.decode(protoInputStream.readLengthDelimited()));
                }
                default -> {
                    protoInputStream.readUnknown(false);
                }
            }
        }
        return new SignalSessionRecord(sessionState, previousStates);
    }
    public static int sizeOf(SignalSessionRecord protoInputObject) {
        if(protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        var sessionState = protoInputObject.sessionState;
        if(sessionState != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
            var sessionStateSerializedSize = SignalSessionStateSpec.sizeOf(sessionState);
            // For example, a state whose sizeOf is 200 adds 1 tag byte, 2 length-prefix bytes
            // since 200 exceeds 127, and 200 body bytes, 203 in all.
            protoOutputSize += ProtobufOutputStream.getVarIntSize(sessionStateSerializedSize);
            protoOutputSize += sessionStateSerializedSize;
        }
        if(protoInputObject.previousStates != null) {
            for(var previousStatesEntry : protoInputObject.previousStates) {
                if(previousStatesEntry != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    var previousStatesEntrySerializedSize = SignalSessionStateSpec.sizeOf(previousStatesEntry);
                    protoOutputSize += ProtobufOutputStream.getVarIntSize(previousStatesEntrySerializedSize);
                    protoOutputSize += previousStatesEntrySerializedSize;
                }
            }
        }
        return protoOutputSize;
    }
}
