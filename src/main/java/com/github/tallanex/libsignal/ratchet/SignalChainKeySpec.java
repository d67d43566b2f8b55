/*
 * Serializes SignalChainKey as protobuf, with the index as varint field 1 and the key as byte
 * field 2. HmacSha256KeySpecMixin converts the key in both directions. The byte[] form of encode
 * sizes its buffer with sizeOf before writing, so the two methods must stay in step.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.mixins.HmacSha256KeySpecMixin;

import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import javax.crypto.spec.SecretKeySpec;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalChainKeySpec {
    public static byte[] encode(SignalChainKey protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        var result = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, result);
        return result.toOutput();
    }

    public static void encode(SignalChainKey toEncode, ProtobufOutputStream protoOutputStream) {
        if (toEncode == null) {
            return;
        }

        // The index is a primitive, so field 1 is written even when it is 0, and sizeOf counts it
        // unconditionally too. A key with index 0 and no key encodes to 2 bytes: one tag byte and
        // one varint byte.
        var indexField = toEncode.index;
        protoOutputStream.writeUInt32(1, indexField);

        var keyField = toEncode.key;
        if (keyField != null) {
            var keyFieldValue = HmacSha256KeySpecMixin.serialize(keyField);
            if (keyFieldValue != null) {
                protoOutputStream.writeBytes(2, keyFieldValue);
            }
        }
    }

    public static SignalChainKey decode(byte[] encoded) {
        if (encoded == null) {
            return null;
        }

        return decode(ProtobufInputStream.fromBytes(encoded, 0, encoded.length));
    }

    public static SignalChainKey decode(ProtobufInputStream protoInputStream) {
        var indexResult = 0;
        SecretKeySpec keyResult = null;

        while (protoInputStream.readTag()) {
            switch (protoInputStream.index()) {
                // A missing field 1 leaves the index at 0, the same value the builder defaults to.
                case 1 -> indexResult = protoInputStream.readInt32();
                case 2 -> keyResult = HmacSha256KeySpecMixin.deserialize(protoInputStream.readBytes());
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalChainKey(indexResult, keyResult);
    }

    /**
     * Example: an index of 300 needs a 2-byte varint, because values of 128 and above take more
     * than one byte, so field 1 costs 3 bytes in total.
     */
    public static int sizeOf(SignalChainKey protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }

        var protobufSize = 0;

        var indexField = protoInputObject.index;
        protobufSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protobufSize += ProtobufOutputStream.getVarIntSize(indexField);

        var keyField = protoInputObject.key;
        if (keyField != null) {
            // The key is serialized here and again in encode, so the byte[] form of encode runs
            // HmacSha256KeySpecMixin.serialize twice per call.
            var keyFieldValue = HmacSha256KeySpecMixin.serialize(keyField);
            if (keyFieldValue != null) {
                protobufSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                protobufSize += ProtobufOutputStream.getBytesSize(keyFieldValue);
            }
        }
        return protobufSize;
    }
}
