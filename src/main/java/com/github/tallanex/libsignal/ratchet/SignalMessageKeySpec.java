/*
 * Maps SignalMessageKey to protobuf fields 1 to 4: the counter as a varint, then the cipher key,
 * MAC key and IV as byte strings. These byte strings are produced and read back by the AES,
 * HMAC-SHA256 and IV mixins. The byte[] form of encode allocates exactly sizeOf bytes and then
 * streams the fields, so the null checks and serializer for each field must match between encode
 * and sizeOf. decode uses 0 and null for absent fields and skips unknown ones.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.mixins.AesSecretKeySpecMixin;
import com.github.tallanex.libsignal.mixins.HmacSha256KeySpecMixin;
import com.github.tallanex.libsignal.mixins.IvParameterSpecMixin;

import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalMessageKeySpec {
    public static byte[] encode(SignalMessageKey protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        var result = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, result);
        return result.toOutput();
    }

    public static void encode(SignalMessageKey toEncode, ProtobufOutputStream protoOutputStream) {
        if (toEncode == null) {
            return;
        }

        var counterField = toEncode.counter;
        // The counter is written even when it is 0, matching the unconditional counter term in
        // sizeOf.
        protoOutputStream.writeUInt32(1, counterField);

        var cipherKeyField = toEncode.cipherKey;
        if (cipherKeyField != null) {
            // Each key goes through its own mixin. The field is dropped if either the key or its
            // serialized form is null, and decode then leaves it null.
            var cipherKeyFieldValue = AesSecretKeySpecMixin.serialize(cipherKeyField);
            if (cipherKeyFieldValue != null) {
                protoOutputStream.writeBytes(2, cipherKeyFieldValue);
            }
        }

        var macKeyField = toEncode.macKey;
        if (macKeyField != null) {
            var macKeyFieldValue = HmacSha256KeySpecMixin.serialize(macKeyField);
            if (macKeyFieldValue != null) {
                protoOutputStream.writeBytes(3, macKeyFieldValue);
            }
        }

        var ivField = toEncode.iv;
        if (ivField != null) {
            var ivFieldValue = IvParameterSpecMixin.serialize(ivField);
            if (ivFieldValue != null) {
                protoOutputStream.writeBytes(4, ivFieldValue);
            }
        }
    }

    public static SignalMessageKey decode(byte[] encoded) {
        if (encoded == null) {
            return null;
        }

        return decode(ProtobufInputStream.fromBytes(encoded, 0, encoded.length));
    }

    /**
     * If a field number appears more than once in the input, the later value overwrites the
     * earlier one.
     */
    public static SignalMessageKey decode(ProtobufInputStream protoInputStream) {
        var counterResult = 0;
        SecretKeySpec cipherKeyResult = null;
        SecretKeySpec macKeyResult = null;
        IvParameterSpec ivResult = null;

        while (protoInputStream.readTag()) {
            switch (protoInputStream.index()) {
                case 1 -> counterResult = protoInputStream.readInt32();
                case 2 -> cipherKeyResult = AesSecretKeySpecMixin.deserialize(protoInputStream.readBytes());
                case 3 -> macKeyResult = HmacSha256KeySpecMixin.deserialize(protoInputStream.readBytes());
                case 4 -> ivResult = IvParameterSpecMixin.deserialize(protoInputStream.readBytes());
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalMessageKey(counterResult, cipherKeyResult, macKeyResult, ivResult);
    }

    /**
     * Example: a counter of 1 with the cipher key, MAC key and IV all null gives 1 tag byte plus 1
     * varint byte, 2 bytes in total.
     */
    public static int sizeOf(SignalMessageKey protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }

        var protobufSize = 0;

        var counterField = protoInputObject.counter;
        protobufSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protobufSize += ProtobufOutputStream.getVarIntSize(counterField);

        var cipherKeyField = protoInputObject.cipherKey;
        if (cipherKeyField != null) {
            // Uses the same serializer and null checks as encode, so both methods agree on whether
            // field 2 is present.
            var cipherKeyFieldValue = AesSecretKeySpecMixin.serialize(cipherKeyField);
            if (cipherKeyFieldValue != null) {
                protobufSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                protobufSize += ProtobufOutputStream.getBytesSize(cipherKeyFieldValue);
            }
        }

        var macKeyField = protoInputObject.macKey;
        if (macKeyField != null) {
            var macKeyFieldValue = HmacSha256KeySpecMixin.serialize(macKeyField);
            if (macKeyFieldValue != null) {
                protobufSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                protobufSize += ProtobufOutputStream.getBytesSize(macKeyFieldValue);
            }
        }

        var ivField = protoInputObject.iv;
        if (ivField != null) {
            var ivFieldValue = IvParameterSpecMixin.serialize(ivField);
            if (ivFieldValue != null) {
                protobufSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                protobufSize += ProtobufOutputStream.getBytesSize(ivFieldValue);
            }
        }
        return protobufSize;
    }
}
