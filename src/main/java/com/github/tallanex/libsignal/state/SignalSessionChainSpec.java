/*
 * Converts a SignalSessionChain to and from protobuf bytes. The sender ratchet public key is field
 * 1, its private key field 2, a nested chain key field 4, and a repeated list of nested message
 * keys field 3. Nested values go through SignalChainKeySpec and SignalMessageKeySpec, whose sizeOf
 * results set both the total buffer size and each length prefix written here. Fields are written
 * in the order 1, 2, 4, 3, and decoding accepts them in any order.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalChainKey;
import com.github.tallanex.libsignal.ratchet.SignalChainKeySpec;
import com.github.tallanex.libsignal.ratchet.SignalMessageKey;
import com.github.tallanex.libsignal.ratchet.SignalMessageKeySpec;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

public class SignalSessionChainSpec {
    public static byte[] encode(SignalSessionChain protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        // Allocates the buffer at the size sizeOf reports before writing anything. That is why
        // encode and sizeOf apply the same null checks to every field.
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    public static void encode(SignalSessionChain protoInputObject, ProtobufOutputStream protoOutputStream) {
        if(protoInputObject == null) {
            return;
        }
        var senderRatchetKey = protoInputObject.senderRatchetKey;
        if(senderRatchetKey != null) {
            byte[] senderRatchetKeyBytes = senderRatchetKey.toSerialized();
            if(senderRatchetKeyBytes != null) {
                var senderRatchetKeyBuffer = ProtobufLazyMixin.toValue(senderRatchetKeyBytes);
                if(senderRatchetKeyBuffer != null) {
                    protoOutputStream.writeBytes(1, senderRatchetKeyBuffer);
                }
            }
        }
        var senderRatchetKeyPrivate = protoInputObject.senderRatchetKeyPrivate;
        if(senderRatchetKeyPrivate != null) {
            // The private key is written through toEncodedPoint, while the public key above uses
            // toSerialized. Decode rebuilds both with ofDirect.
            byte[] senderRatchetKeyPrivateBytes = senderRatchetKeyPrivate.toEncodedPoint();
            if(senderRatchetKeyPrivateBytes != null) {
                var senderRatchetKeyPrivateBuffer = ProtobufLazyMixin.toValue(senderRatchetKeyPrivateBytes);
                if(senderRatchetKeyPrivateBuffer != null) {
                    protoOutputStream.writeBytes(2, senderRatchetKeyPrivateBuffer);
                }
            }
        }
        var chainKey = protoInputObject.chainKey;
        if(chainKey != null) {
            // writeMessage is given the nested size before SignalChainKeySpec.encode streams the
            // body into the same stream. This matches the tag plus length prefix plus body that
            // sizeOf counts for field 4.
            protoOutputStream.writeMessage(4, SignalChainKeySpec.sizeOf(chainKey));
            SignalChainKeySpec.encode(chainKey, protoOutputStream);
        }
        if(protoInputObject.messageKeys != null) {
            // Each non-null message key becomes its own field 3 entry, in the collection's
            // iteration order. Null entries are skipped here and in sizeOf alike, so the counted
            // size still equals the written size.
            for(SignalMessageKey messageKeysEntry : protoInputObject.messageKeys) {
                if(messageKeysEntry != null) {
                    protoOutputStream.writeMessage(3, SignalMessageKeySpec.sizeOf(messageKeysEntry));
                    SignalMessageKeySpec.encode(messageKeysEntry, protoOutputStream);
                }
            }
        }
    }
    public static SignalSessionChain decode(byte[] protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    /**
     * Key locals start null and message keys start as an empty collection. A chain decoded with no
     * field 3 entries therefore still gets a non-null collection.
     */
    public static SignalSessionChain decode(ProtobufInputStream protoInputStream) {
        SignalIdentityPublicKey senderRatchetKey = null;
        SignalIdentityPrivateKey senderRatchetKeyPrivate = null;
        SignalChainKey chainKey = null;
        SignalSessionChain.MessageKeys messageKeys = new SignalSessionChain.MessageKeys();
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> {
                    senderRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 2 -> {
                    senderRatchetKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 4 -> {
                    // The nested decoder reads tags until readTag returns false, so the stream
                    // returned by readLengthDelimited is what stops it at the end of this field. A
                    // second field 4 replaces the first.
                    chainKey = SignalChainKeySpec.decode(protoInputStream.readLengthDelimited());
                }
                case 3 -> {
                    // Entries are appended in input order, so a round trip keeps message keys in
                    // the order encode wrote them.
                    messageKeys.add(SignalMessageKeySpec.decode(protoInputStream.readLengthDelimited()));
                }
                default -> {
                    // Unknown field numbers are read and discarded.
                    protoInputStream.readUnknown(false);
                }
            }
        }
        return new SignalSessionChain(senderRatchetKey, senderRatchetKeyPrivate, chainKey, messageKeys);
    }
    /**
     * Adds up, for each field encode would write, its tag and its payload, plus a length prefix
     * for nested messages. A null chain counts as 0.
     */
    public static int sizeOf(SignalSessionChain protoInputObject) {
        if(protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        var senderRatchetKey = protoInputObject.senderRatchetKey;
        if(senderRatchetKey != null) {
            byte[] senderRatchetKeyBytes = senderRatchetKey.toSerialized();
            if(senderRatchetKeyBytes != null) {
                var senderRatchetKeyBuffer = ProtobufLazyMixin.toValue(senderRatchetKeyBytes);
                if(senderRatchetKeyBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(senderRatchetKeyBuffer);
                }
            }
        }
        var senderRatchetKeyPrivate = protoInputObject.senderRatchetKeyPrivate;
        if(senderRatchetKeyPrivate != null) {
            byte[] senderRatchetKeyPrivateBytes = senderRatchetKeyPrivate.toEncodedPoint();
            if(senderRatchetKeyPrivateBytes != null) {
                var senderRatchetKeyPrivateBuffer = ProtobufLazyMixin.toValue(senderRatchetKeyPrivateBytes);
                if(senderRatchetKeyPrivateBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(senderRatchetKeyPrivateBuffer);
                }
            }
        }
        var chainKey = protoInputObject.chainKey;
        if(chainKey != null) {
            // A nested field costs its tag, the varint of its length and the body. For example, a
            // chain key whose sizeOf is 40 adds 1 + 1 + 40 = 42 bytes for field 4.
            protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
            var chainKeySerializedSize = SignalChainKeySpec.sizeOf(chainKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(chainKeySerializedSize);
            protoOutputSize += chainKeySerializedSize;
        }
        if(protoInputObject.messageKeys != null) {
            for(SignalMessageKey messageKeysEntry : protoInputObject.messageKeys) {
                if(messageKeysEntry != null) {
                    // Each entry carries its own tag and length prefix, so the total grows per
                    // non-null entry. For example, a 300-byte message key adds 1 + 2 + 300 = 303
                    // bytes, because 300 needs a two-byte varint.
                    protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                    var messageKeysEntrySerializedSize = SignalMessageKeySpec.sizeOf(messageKeysEntry);
                    protoOutputSize += ProtobufOutputStream.getVarIntSize(messageKeysEntrySerializedSize);
                    protoOutputSize += messageKeysEntrySerializedSize;
                }
            }
        }
        return protoOutputSize;
    }
}
