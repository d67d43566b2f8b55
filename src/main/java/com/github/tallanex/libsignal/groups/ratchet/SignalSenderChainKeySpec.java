/*
 * Encodes and decodes SignalSenderChainKey as a protobuf message. Field 1 holds the iteration as a
 * varint, and field 2 holds the seed key as the bytes HmacSha256KeySpecMixin produces. The
 * byte-array encode calls sizeOf to size its output buffer exactly, then writes through the stream
 * encode, so sizeOf and the stream encode must skip the same fields under the same conditions.
 * Decoding reads tags until the input ends, keeps the last value seen for a field, and skips
 * unknown fields.
 */
package com.github.tallanex.libsignal.groups.ratchet;

import com.github.tallanex.libsignal.mixins.HmacSha256KeySpecMixin;

import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import javax.crypto.spec.SecretKeySpec;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSenderChainKeySpec {
    public static byte[] encode(SignalSenderChainKey protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    public static void encode(SignalSenderChainKey protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }
        int iteration = protoInputObject.iteration;
        // The iteration is written even when it is 0, so every encoded key carries at least this
        // field.
        protoOutputStream.writeUInt32(1, iteration);
        SecretKeySpec seed = protoInputObject.seed;
        if (seed != null) {
            var serializedSeed = HmacSha256KeySpecMixin.serialize(seed);
            // A null result from the mixin drops field 2 entirely, matching the same check in
            // sizeOf.
            if (serializedSeed != null) {
                protoOutputStream.writeBytes(2, serializedSeed);
            }
        }
    }

    public static SignalSenderChainKey decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    public static SignalSenderChainKey decode(ProtobufInputStream protoInputStream) {
        // Fields absent from the input keep these defaults, so an empty message decodes to
        // iteration 0 and a null seed.
        int iteration = 0;
        SecretKeySpec seed = null;
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> iteration = protoInputStream.readInt32();
                case 2 -> seed = HmacSha256KeySpecMixin.deserialize(protoInputStream.readBytes());
                // Unknown field numbers are consumed and discarded rather than failing the decode.
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalSenderChainKey(
                iteration,
                seed
        );
    }

    public static int sizeOf(SignalSenderChainKey protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        int iteration = protoInputObject.iteration;
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        // Under protobuf varint encoding, iteration 300 takes two bytes; with the one-byte tag for
        // field 1, that gives 3.
        protoOutputSize += ProtobufOutputStream.getVarIntSize(iteration);
        SecretKeySpec seed = protoInputObject.seed;
        if (seed != null) {
            var serializedSeed = HmacSha256KeySpecMixin.serialize(seed);
            if (serializedSeed != null) {
                protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(serializedSeed);
            }
        }
        return protoOutputSize;
    }
}
