/*
 * Encodes and decodes SignalSenderMessageKey as a protobuf message. Field 1 is the iteration as a
 * varint, and field 2 is the seed bytes, passed through ProtobufLazyMixin on the way in and out.
 * sizeOf computes the exact encoded length that the byte-array encode uses to allocate its buffer
 * before delegating to the stream encode, so both must include field 2 under the same null checks.
 * decode loops over tags until the input runs out and skips field numbers it does not know.
 */
package com.github.tallanex.libsignal.groups.ratchet;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSenderMessageKeySpec {
    public static byte[] encode(SignalSenderMessageKey protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    public static void encode(SignalSenderMessageKey protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }
        int iteration = protoInputObject.iteration;
        // Field 1 is written unconditionally, so a key with iteration 0 still carries it.
        protoOutputStream.writeUInt32(1, iteration);
        byte[] seed = protoInputObject.seed;
        if (seed != null) {
            var serializedSeed = ProtobufLazyMixin.toValue(seed);
            // Field 2 is omitted when the seed or its converted value is null, the same rule
            // sizeOf applies.
            if (serializedSeed != null) {
                protoOutputStream.writeBytes(2, serializedSeed);
            }
        }
    }

    public static SignalSenderMessageKey decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    public static SignalSenderMessageKey decode(ProtobufInputStream protoInputStream) {
        // Missing fields fall back to iteration 0 and a null seed; if a field repeats, the later
        // value wins.
        int iteration = 0;
        byte[] seed = null;
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> iteration = protoInputStream.readInt32();
                case 2 -> seed = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalSenderMessageKey(
                iteration,
                seed
        );
    }

    public static int sizeOf(SignalSenderMessageKey protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        int iteration = protoInputObject.iteration;
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(iteration);
        byte[] seed = protoInputObject.seed;
        if (seed != null) {
            var serializedSeed = ProtobufLazyMixin.toValue(seed);
            if (serializedSeed != null) {
                // For example, a 32-byte serialized seed adds one tag byte, one length byte and 32
                // data bytes, 34 in all.
                protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(serializedSeed);
            }
        }
        return protoOutputSize;
    }
}
