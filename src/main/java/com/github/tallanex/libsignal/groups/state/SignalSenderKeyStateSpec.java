/*
 * Encodes and decodes SignalSenderKeyState as a protobuf message with four fields: 1 is the id as
 * a varint, 2 the sender chain key, 3 the signature key pair, and 4 one entry per message key.
 * Fields 2 to 4 are embedded length-delimited messages. Nested work is handed to
 * SignalSenderChainKeySpec, SignalIdentityKeyPairSpec and SignalSenderMessageKeySpec, whose sizeOf
 * results feed both the length prefixes and this type's sizeOf. SignalSenderKeyRecordSpec calls in
 * here for each state, and the byte-array encode allocates exactly sizeOf bytes, so every
 * condition in encode must be mirrored in sizeOf.
 */
package com.github.tallanex.libsignal.groups.state;

import com.github.tallanex.libsignal.groups.ratchet.SignalSenderChainKey;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderChainKeySpec;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderMessageKey;
import com.github.tallanex.libsignal.groups.ratchet.SignalSenderMessageKeySpec;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPairSpec;

import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSenderKeyStateSpec {
    public static byte[] encode(SignalSenderKeyState protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    public static void encode(SignalSenderKeyState protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }
        int id = protoInputObject.id;
        // The id is always written, even when 0, and sizeOf counts it unconditionally too.
        protoOutputStream.writeUInt32(1, id);
        SignalSenderChainKey senderChainKey = protoInputObject.senderChainKey;
        if (senderChainKey != null) {
            // The nested length must precede the nested bytes, so the chain key's size is computed
            // first and then its fields are written straight into the same stream.
            protoOutputStream.writeMessage(2, SignalSenderChainKeySpec.sizeOf(senderChainKey));
            SignalSenderChainKeySpec.encode(senderChainKey, protoOutputStream);
        }
        SignalIdentityKeyPair signatureKey = protoInputObject.signatureKey;
        // A null signature key omits field 3 entirely; decode then leaves it null.
        if (signatureKey != null) {
            protoOutputStream.writeMessage(3, SignalIdentityKeyPairSpec.sizeOf(signatureKey));
            SignalIdentityKeyPairSpec.encode(signatureKey, protoOutputStream);
        }
        SignalSenderKeyState.MessageKeys messageKeys = protoInputObject.messageKeys;
        if (messageKeys != null) {
            // Each message key becomes a separate field 4 entry in the collection's iteration
            // order; null entries are dropped.
            for (SignalSenderMessageKey messageKeysEntry : messageKeys) {
                if (messageKeysEntry != null) {
                    protoOutputStream.writeMessage(4, SignalSenderMessageKeySpec.sizeOf(messageKeysEntry));
                    SignalSenderMessageKeySpec.encode(messageKeysEntry, protoOutputStream);
                }
            }
        }
    }

    public static SignalSenderKeyState decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    public static SignalSenderKeyState decode(ProtobufInputStream protoInputStream) {
        // Defaults cover absent fields: id 0, null keys, and an empty MessageKeys collection
        // rather than null.
        int id = 0;
        SignalSenderChainKey senderChainKey = null;
        SignalIdentityKeyPair signatureKey = null;
        SignalSenderKeyState.MessageKeys messageKeys = new SignalSenderKeyState.MessageKeys();
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> id = protoInputStream.readInt32();
                // readLengthDelimited returns a stream for the nested message, which the nested
                // decode's tag loop reads to its end before control returns to this loop.
                case 2 -> senderChainKey = SignalSenderChainKeySpec.decode(protoInputStream.readLengthDelimited());
                case 3 -> signatureKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                // Repeated field 4 entries accumulate, while a repeated field 2 or 3 keeps only
                // the last one read.
                case 4 -> messageKeys.add(SignalSenderMessageKeySpec.decode(protoInputStream.readLengthDelimited()));
                // Unknown fields are read past and dropped, so a re-encode does not keep them.
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalSenderKeyState(
                id,
                senderChainKey,
                signatureKey,
                messageKeys
        );
    }

    public static int sizeOf(SignalSenderKeyState protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        int id = protoInputObject.id;
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(id);
        SignalSenderChainKey senderChainKey = protoInputObject.senderChainKey;
        if (senderChainKey != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
            int senderChainKeySerializedSize = SignalSenderChainKeySpec.sizeOf(senderChainKey);
            // For example, a 36-byte chain key adds 1 tag byte, 1 length byte and 36 body bytes,
            // 38 in total; a body of 128 bytes or more needs a 2-byte length.
            protoOutputSize += ProtobufOutputStream.getVarIntSize(senderChainKeySerializedSize);
            protoOutputSize += senderChainKeySerializedSize;
        }
        SignalIdentityKeyPair signatureKey = protoInputObject.signatureKey;
        if (signatureKey != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
            int signatureKeySerializedSize = SignalIdentityKeyPairSpec.sizeOf(signatureKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(signatureKeySerializedSize);
            protoOutputSize += signatureKeySerializedSize;
        }
        SignalSenderKeyState.MessageKeys messageKeys = protoInputObject.messageKeys;
        if (messageKeys != null) {
            for (SignalSenderMessageKey messageKeysEntry : messageKeys) {
                if (messageKeysEntry != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                    int messageKeysEntrySerializedSize = SignalSenderMessageKeySpec.sizeOf(messageKeysEntry);
                    protoOutputSize += ProtobufOutputStream.getVarIntSize(messageKeysEntrySerializedSize);
                    protoOutputSize += messageKeysEntrySerializedSize;
                }
            }
        }
        return protoOutputSize;
    }
}
