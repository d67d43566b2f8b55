/*
 * Converts a SignalPendingPreKey to and from protobuf bytes: preKeyId is field 1, the base public
 * key is field 2 and signedKeyId is field 3. The byte-array encode sizes its output with sizeOf
 * before writing, so the null checks in sizeOf and in the streaming encode must match. Every field
 * is optional. A record whose fields are all null writes no fields and decodes back to all nulls.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalPendingPreKeySpec {
    public static byte[] encode(SignalPendingPreKey protoInputObject) {
        if (protoInputObject == null) return null;
        var protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    /**
     * Writes nothing for a null record, so callers can pass an absent value without a check.
     */
    public static void encode(SignalPendingPreKey protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) return;
        var preKeyId = protoInputObject.preKeyId;
        // A null id is omitted entirely, so decoding leaves it null rather than 0.
        if (preKeyId != null) protoOutputStream.writeUInt32(1, preKeyId);
        var baseKey = protoInputObject.baseKey;
        // The base key is written only when the key, its serialized bytes and the converted value
        // are all non-null.
        if (baseKey != null) {
            var bytes = baseKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(2, encoded);
            }
        }
        var signedKeyId = protoInputObject.signedKeyId;
        if (signedKeyId != null) protoOutputStream.writeInt32(3, signedKeyId);
    }

    /**
     * Null input yields null; otherwise the full array is decoded from offset 0.
     */
    public static SignalPendingPreKey decode(byte[] protoInputObject) {
        if (protoInputObject == null) return null;
        var protoInputStream = ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length);
        return decode(protoInputStream);
    }

    /**
     * Starts from nulls, so any field missing from the input stays null in the result. If an index
     * repeats, the last value is kept, and unknown indexes are skipped.
     */
    public static SignalPendingPreKey decode(ProtobufInputStream protoInputStream) {
        Integer preKeyId = null;
        SignalIdentityPublicKey baseKey = null;
        Integer signedKeyId = null;
        while (protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> preKeyId = protoInputStream.readInt32();
                case 2 -> baseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 3 -> signedKeyId = protoInputStream.readInt32();
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalPendingPreKey(preKeyId, baseKey, signedKeyId);
    }

    /**
     * Returns 0 for null; otherwise it adds a tag size plus a payload size for each present field.
     * For example, preKeyId 300 needs a two-byte varint, so with a one-byte tag it adds 3 bytes.
     */
    public static int sizeOf(SignalPendingPreKey protoInputObject) {
        if (protoInputObject == null) return 0;
        int protoOutputSize = 0;
        var preKeyId = protoInputObject.preKeyId;
        if (preKeyId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(preKeyId);
        }
        var baseKey = protoInputObject.baseKey;
        if (baseKey != null) {
            // Converts the key the same way encode does. If the bytes or the converted value are
            // null, the field is neither counted here nor written there.
            var bytes = baseKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        var signedKeyId = protoInputObject.signedKeyId;
        if (signedKeyId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(signedKeyId);
        }
        return protoOutputSize;
    }
}
