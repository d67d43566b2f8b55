/*
 * Encodes and decodes SignalSenderKeyRecord as a protobuf message whose only field, number 1,
 * repeats once per sender key state. Each entry is an embedded SignalSenderKeyState message.
 * Nested encoding is delegated to SignalSenderKeyStateSpec, whose sizeOf supplies each length
 * prefix and also feeds the outer total. The byte-array encode allocates exactly sizeOf bytes and
 * then writes through the stream encode, so the null checks that skip entries must match in both
 * methods.
 */
package com.github.tallanex.libsignal.groups.state;

import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

public class SignalSenderKeyRecordSpec {
    public static byte[] encode(SignalSenderKeyRecord protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    public static void encode(SignalSenderKeyRecord protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }
        SignalSenderKeyRecord.SenderKeyStates senderKeyStates = protoInputObject.senderKeyStates;
        if (senderKeyStates != null) {
            // Entries are written in the collection's iteration order, and decode adds them back
            // in wire order.
            for (SignalSenderKeyState senderKeyStatesEntry : senderKeyStates) {
                // Null entries are skipped here and in sizeOf, so they do not survive a round
                // trip.
                if (senderKeyStatesEntry != null) {
                    // writeMessage takes the nested length up front, so the state's size is
                    // computed before its bytes are written.
                    protoOutputStream.writeMessage(1, SignalSenderKeyStateSpec.sizeOf(senderKeyStatesEntry));
                    SignalSenderKeyStateSpec.encode(senderKeyStatesEntry, protoOutputStream);
                }
            }
        }
    }

    public static SignalSenderKeyRecord decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    public static SignalSenderKeyRecord decode(ProtobufInputStream protoInputStream) {
        // The collection starts empty, so a record with no field 1 decodes to an empty collection
        // rather than null.
        SignalSenderKeyRecord.SenderKeyStates senderKeyStates = new SignalSenderKeyRecord.SenderKeyStates();
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> senderKeyStates.add(SignalSenderKeyStateSpec.decode(protoInputStream.readLengthDelimited()));
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalSenderKeyRecord(
                senderKeyStates
        );
    }

    public static int sizeOf(SignalSenderKeyRecord protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        SignalSenderKeyRecord.SenderKeyStates senderKeyStates = protoInputObject.senderKeyStates;
        if (senderKeyStates != null) {
            for (SignalSenderKeyState senderKeyStatesEntry : senderKeyStates) {
                if (senderKeyStatesEntry != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
                    int senderKeyStatesEntrySerializedSize = SignalSenderKeyStateSpec.sizeOf(senderKeyStatesEntry);
                    // Each entry costs a tag, a length varint and the body; a 40-byte state adds 1
                    // + 1 + 40 = 42.
                    protoOutputSize += ProtobufOutputStream.getVarIntSize(senderKeyStatesEntrySerializedSize);
                    protoOutputSize += senderKeyStatesEntrySerializedSize;
                }
            }
        }
        return protoOutputSize;
    }
}
