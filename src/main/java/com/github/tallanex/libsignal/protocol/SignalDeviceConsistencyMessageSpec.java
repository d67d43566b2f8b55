/*
 * Converts a SignalDeviceConsistencyMessage to and from protobuf bytes with two fields: generation
 * as field 1 (varint) and signature as field 2 (length-delimited bytes). The byte-array encode
 * first asks sizeOf for the exact output length, allocates a stream of that size and then
 * delegates to the stream encode. For that reason sizeOf and the stream encode must include and
 * skip the same fields. Decoding reads tags until the input ends and builds the message through
 * its two-argument constructor.
 */
package com.github.tallanex.libsignal.protocol;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import java.nio.ByteBuffer;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalDeviceConsistencyMessageSpec {

    public static byte[] encode(SignalDeviceConsistencyMessage protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        ProtobufOutputStream<byte[]> protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    public static void encode(SignalDeviceConsistencyMessage protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }

        int generation = protoInputObject.generation;
        // Generation is a primitive int, so it is written on every call, even when zero. The
        // signature, by contrast, is skipped when null.
        protoOutputStream.writeUInt32(1, generation);

        byte[] signature = protoInputObject.signature;
        if (signature != null) {
            ByteBuffer signatureBuffer = ProtobufLazyMixin.toValue(signature);
            if (signatureBuffer != null) {
                protoOutputStream.writeBytes(2, signatureBuffer);
            }
        }
    }

    public static SignalDeviceConsistencyMessage decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        var protoInputStream = ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length);
        return decode(protoInputStream);
    }

    public static SignalDeviceConsistencyMessage decode(ProtobufInputStream protoInputStream) {
        // Absent fields leave generation at 0 and signature null. If a field index repeats, the
        // later value overwrites the earlier one.
        int generation = 0;
        byte[] signature = null;

        while(protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1: {
                    generation = protoInputStream.readInt32();
                    break;
                }
                case 2: {
                    signature = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                    break;
                }
                default:
                    // Unknown field indexes are read past and dropped, so input with extra fields
                    // still decodes.
                    protoInputStream.readUnknown(false);
            }
        }

        return new SignalDeviceConsistencyMessage(
            generation,
            signature);
    }


    public static int sizeOf(SignalDeviceConsistencyMessage protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }

        int protoOutputSize = 0;

        int generation = protoInputObject.generation;
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        // Example: generation 5 adds one tag byte and one varint byte, 2 bytes in all; larger
        // generations need more varint bytes.
        protoOutputSize += ProtobufOutputStream.getVarIntSize(generation);

        byte[] signature = protoInputObject.signature;
        if (signature != null) {
            ByteBuffer signatureBuffer = ProtobufLazyMixin.toValue(signature);
            if (signatureBuffer != null) {
                // These null checks mirror encode. On the protobuf wire a 64-byte signature takes
                // a tag byte, a length byte and 64 payload bytes, 66 in all.
                protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(signatureBuffer);
            }
        }

        return protoOutputSize;
    }
}
