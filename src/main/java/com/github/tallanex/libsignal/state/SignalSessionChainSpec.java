package com.github.tallanex.libsignal.state;

/**
 * Protobuf codec for SignalSessionChain. Field 4 (the chain key) is written before the repeated
 * field 3, and the decoder accepts the fields in any order.
 */
public class SignalSessionChainSpec {
    public static byte[] encode(com.github.tallanex.libsignal.state.SignalSessionChain protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        var stream = it.auties.protobuf.stream.ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    /**
     * Each nested message is written as its size prefix followed by its body. The prefix comes
     * from SignalChainKeySpec and SignalMessageKeySpec sizeOf, so those must agree with their own
     * encode methods.
     */
    public static void encode(com.github.tallanex.libsignal.state.SignalSessionChain protoInputObject, it.auties.protobuf.stream.ProtobufOutputStream protoOutputStream) {
        if(protoInputObject == null) {
            return;
        }
        var senderRatchetKey = protoInputObject.senderRatchetKey;
        if(senderRatchetKey != null) {
            byte[] senderRatchetKeyBytes = senderRatchetKey.toSerialized();
            if(senderRatchetKeyBytes != null) {
                var senderRatchetKeyBuffer = it.auties.protobuf.builtin.ProtobufLazyMixin.toValue(senderRatchetKeyBytes);
                if(senderRatchetKeyBuffer != null) {
                    protoOutputStream.writeBytes(1, senderRatchetKeyBuffer);
                }
            }
        }
        var senderRatchetKeyPrivate = protoInputObject.senderRatchetKeyPrivate;
        if(senderRatchetKeyPrivate != null) {
            // The private key is stored through toEncodedPoint, while the public key goes through
            // toSerialized. Decode restores it with SignalIdentityPrivateKey.ofDirect.
            byte[] senderRatchetKeyPrivateBytes = senderRatchetKeyPrivate.toEncodedPoint();
            if(senderRatchetKeyPrivateBytes != null) {
                var senderRatchetKeyPrivateBuffer = it.auties.protobuf.builtin.ProtobufLazyMixin.toValue(senderRatchetKeyPrivateBytes);
                if(senderRatchetKeyPrivateBuffer != null) {
                    protoOutputStream.writeBytes(2, senderRatchetKeyPrivateBuffer);
                }
            }
        }
        var chainKey = protoInputObject.chainKey;
        if(chainKey != null) {
            protoOutputStream.writeMessage(4, com.github.tallanex.libsignal.ratchet.SignalChainKeySpec.sizeOf(chainKey));
            com.github.tallanex.libsignal.ratchet.SignalChainKeySpec.encode(chainKey, protoOutputStream);
        }
        // Null message key entries are dropped, so the decoded list can be shorter than the source
        // list.
        if(protoInputObject.messageKeys != null) {
            for(com.github.tallanex.libsignal.ratchet.SignalMessageKey messageKeysEntry : protoInputObject.messageKeys) {
                if(messageKeysEntry != null) {
                    protoOutputStream.writeMessage(3, com.github.tallanex.libsignal.ratchet.SignalMessageKeySpec.sizeOf(messageKeysEntry));
                    com.github.tallanex.libsignal.ratchet.SignalMessageKeySpec.encode(messageKeysEntry, protoOutputStream);
                }
            }
        }
    }
    public static com.github.tallanex.libsignal.state.SignalSessionChain decode(byte[] protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        return decode(it.auties.protobuf.stream.ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    /**
     * messageKeys starts empty, so a chain decoded without any field 3 has an empty collection,
     * never null.
     */
    public static com.github.tallanex.libsignal.state.SignalSessionChain decode(it.auties.protobuf.stream.ProtobufInputStream protoInputStream) {
        com.github.tallanex.libsignal.key.SignalIdentityPublicKey senderRatchetKey = null;
        com.github.tallanex.libsignal.key.SignalIdentityPrivateKey senderRatchetKeyPrivate = null;
        com.github.tallanex.libsignal.ratchet.SignalChainKey chainKey = null;
        com.github.tallanex.libsignal.state.SignalSessionChain.MessageKeys messageKeys = new com.github.tallanex.libsignal.state.SignalSessionChain.MessageKeys();
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> {
                    senderRatchetKey = com.github.tallanex.libsignal.key.SignalIdentityPublicKey.ofDirect(it.auties.protobuf.builtin.ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 2 -> {
                    senderRatchetKeyPrivate = com.github.tallanex.libsignal.key.SignalIdentityPrivateKey.ofDirect(it.auties.protobuf.builtin.ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 4 -> {
                    // readLengthDelimited scopes the nested decode to the length of this field, so
                    // the nested reader cannot consume the fields that follow.
                    chainKey = com.github.tallanex.libsignal.ratchet.SignalChainKeySpec.decode(protoInputStream.readLengthDelimited());
                }
                case 3 -> {
                    var messageKeysEntry = com.github.tallanex.libsignal.ratchet.SignalMessageKeySpec.decode(protoInputStream.readLengthDelimited());
                    // Entries are appended in wire order, which keeps the order the encoder wrote
                    // them in.
                    messageKeys.add(messageKeysEntry);
                }
                default -> {
                    protoInputStream.readUnknown(false);
                }
            }
        }
        return new com.github.tallanex.libsignal.state.SignalSessionChain(senderRatchetKey, senderRatchetKeyPrivate, chainKey, messageKeys);
    }
    /**
     * For each nested message this adds the tag, the varint length and the body. A 40-byte chain
     * key adds 1 + 1 + 40 = 42 bytes.
     */
    public static int sizeOf(com.github.tallanex.libsignal.state.SignalSessionChain protoInputObject) {
        if(protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        var senderRatchetKey = protoInputObject.senderRatchetKey;
        if(senderRatchetKey != null) {
            byte[] senderRatchetKeyBytes = senderRatchetKey.toSerialized();
            if(senderRatchetKeyBytes != null) {
                var senderRatchetKeyBuffer = it.auties.protobuf.builtin.ProtobufLazyMixin.toValue(senderRatchetKeyBytes);
                if(senderRatchetKeyBuffer != null) {
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getFieldSize(1, 2);
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getBytesSize(senderRatchetKeyBuffer);
                }
            }
        }
        var senderRatchetKeyPrivate = protoInputObject.senderRatchetKeyPrivate;
        if(senderRatchetKeyPrivate != null) {
            byte[] senderRatchetKeyPrivateBytes = senderRatchetKeyPrivate.toEncodedPoint();
            if(senderRatchetKeyPrivateBytes != null) {
                var senderRatchetKeyPrivateBuffer = it.auties.protobuf.builtin.ProtobufLazyMixin.toValue(senderRatchetKeyPrivateBytes);
                if(senderRatchetKeyPrivateBuffer != null) {
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getFieldSize(2, 2);
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getBytesSize(senderRatchetKeyPrivateBuffer);
                }
            }
        }
        var chainKey = protoInputObject.chainKey;
        if(chainKey != null) {
            protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getFieldSize(4, 2);
            var chainKeySerializedSize = com.github.tallanex.libsignal.ratchet.SignalChainKeySpec.sizeOf(chainKey);
            protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getVarIntSize(chainKeySerializedSize);
            protoOutputSize += chainKeySerializedSize;
        }
        // Skips null entries exactly as encode does, so that the precomputed size matches what is
        // written.
        if(protoInputObject.messageKeys != null) {
            for(com.github.tallanex.libsignal.ratchet.SignalMessageKey messageKeysEntry : protoInputObject.messageKeys) {
                if(messageKeysEntry != null) {
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getFieldSize(3, 2);
                    var messageKeysEntrySerializedSize = com.github.tallanex.libsignal.ratchet.SignalMessageKeySpec.sizeOf(messageKeysEntry);
                    protoOutputSize += it.auties.protobuf.stream.ProtobufOutputStream.getVarIntSize(messageKeysEntrySerializedSize);
                    protoOutputSize += messageKeysEntrySerializedSize;
                }
            }
        }
        return protoOutputSize;
    }
}
