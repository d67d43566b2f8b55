/*
 * Converts SignalSessionState to and from protobuf wire bytes, using field numbers 1 through 13
 * for its thirteen values. sizeOf computes the encoded length by walking the same fields under the
 * same null checks as encode. encode(SignalSessionState) uses that length to size its output
 * buffer before streaming into it, so the two methods must change together. Nested chains and
 * pending exchanges are delegated to their own Spec classes for both size and bytes. decode reads
 * tags in a loop and rebuilds the state through the SignalSessionState constructor. Fields are
 * read directly from the state object, which works because both classes share a package.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.ratchet.SignalRootKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSessionStateSpec {
    /**
     * Returns null for a null state rather than an empty array. Otherwise the output is
     * preallocated to exactly sizeOf bytes, so any field that encode writes but sizeOf does not
     * count, or the reverse, would leave the buffer mis-sized.
     */
    public static byte[] encode(SignalSessionState protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        ProtobufOutputStream<byte[]> protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    /**
     * Writes fields in ascending field-number order, and a null state writes nothing. A null
     * object or boxed field is omitted entirely, so a decoder sees it as absent rather than as
     * zero.
     */
    public static void encode(SignalSessionState protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }

        var sessionVersion = protoInputObject.sessionVersion;
        if (sessionVersion != null) {
            protoOutputStream.writeUInt32(1, sessionVersion);
        }

        var localIdentityPublic = protoInputObject.localIdentityPublic;
        if (localIdentityPublic != null) {
            // Field 2 is written only if the key, its serialized form and the converted byte value
            // are all non-null; a null at any step drops the field without failing.
            var localIdentityPublicBytes = localIdentityPublic.toSerialized();
            if (localIdentityPublicBytes != null) {
                var localIdentityPublicBuffer = ProtobufLazyMixin.toValue(localIdentityPublicBytes);
                if (localIdentityPublicBuffer != null) {
                    protoOutputStream.writeBytes(2, localIdentityPublicBuffer);
                }
            }
        }

        var remoteIdentityPublic = protoInputObject.remoteIdentityPublic;
        if (remoteIdentityPublic != null) {
            // Same guarded chain as field 2, emitted as field 3.
            var remoteIdentityPublicBytes = remoteIdentityPublic.toSerialized();
            if (remoteIdentityPublicBytes != null) {
                var remoteIdentityPublicBuffer = ProtobufLazyMixin.toValue(remoteIdentityPublicBytes);
                if (remoteIdentityPublicBuffer != null) {
                    protoOutputStream.writeBytes(3, remoteIdentityPublicBuffer);
                }
            }
        }

        var rootKey = protoInputObject.rootKey;
        if (rootKey != null) {
            // The root key goes through its inner key's serialized form, one level deeper than the
            // identity keys. A null at any of the four steps drops field 4.
            var rootKeyPublic = rootKey.key();
            if (rootKeyPublic != null) {
                var rootKeyBytes = rootKeyPublic.toSerialized();
                if (rootKeyBytes != null) {
                    var rootKeyBuffer = ProtobufLazyMixin.toValue(rootKeyBytes);
                    if (rootKeyBuffer != null) {
                        protoOutputStream.writeBytes(4, rootKeyBuffer);
                    }
                }
            }
        }

        var previousCounter = protoInputObject.previousCounter;
        if (previousCounter != null) {
            protoOutputStream.writeUInt32(5, previousCounter);
        }

        var senderChain = protoInputObject.senderChain;
        if (senderChain != null) {
            // writeMessage emits the tag and the nested length prefix before the body, so the body
            // length must come from SignalSessionChainSpec.sizeOf before encode streams the chain
            // itself.
            protoOutputStream.writeMessage(6, SignalSessionChainSpec.sizeOf(senderChain));
            SignalSessionChainSpec.encode(senderChain, protoOutputStream);
        }

        if (protoInputObject.receiverChains != null) {
            // Each non-null receiver chain becomes its own field 7 record, in iteration order;
            // null entries are skipped, and a null collection writes none.
            for (var receiverChainsEntry : protoInputObject.receiverChains) {
                if (receiverChainsEntry != null) {
                    protoOutputStream.writeMessage(7, SignalSessionChainSpec.sizeOf(receiverChainsEntry));
                    SignalSessionChainSpec.encode(receiverChainsEntry, protoOutputStream);
                }
            }
        }

        var pendingKeyExchange = protoInputObject.pendingKeyExchange;
        if (pendingKeyExchange != null) {
            protoOutputStream.writeMessage(8, SignalPendingKeyExchangeSpec.sizeOf(pendingKeyExchange));
            SignalPendingKeyExchangeSpec.encode(pendingKeyExchange, protoOutputStream);
        }

        var pendingPreKey = protoInputObject.pendingPreKey;
        if (pendingPreKey != null) {
            protoOutputStream.writeMessage(9, SignalPendingPreKeySpec.sizeOf(pendingPreKey));
            SignalPendingPreKeySpec.encode(pendingPreKey, protoOutputStream);
        }

        var remoteRegistrationId = protoInputObject.remoteRegistrationId;
        if (remoteRegistrationId != null) {
            protoOutputStream.writeUInt32(10, remoteRegistrationId);
        }

        var localRegistrationId = protoInputObject.localRegistrationId;
        if (localRegistrationId != null) {
            protoOutputStream.writeUInt32(11, localRegistrationId);
        }

        var needsRefresh = protoInputObject.needsRefresh;
        // A primitive, so field 12 is written on every encode, even when false, which is why
        // sizeOf counts it unconditionally.
        protoOutputStream.writeBool(12, needsRefresh);

        var baseKey = protoInputObject.baseKey;
        if (baseKey != null) {
            var baseKeyBuffer = ProtobufLazyMixin.toValue(baseKey);
            if (baseKeyBuffer != null) {
                protoOutputStream.writeBytes(13, baseKeyBuffer);
            }
        }
    }

    public static SignalSessionState decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        // Parses the whole array starting at offset 0.
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }

    public static SignalSessionState decode(ProtobufInputStream protoInputStream) {
        // Locals start at the builder's defaults: null for optional values, false for needsRefresh
        // and an empty ReceiverChains. Fields missing from the input therefore stay unset instead
        // of causing an error.
        Integer sessionVersion = null;
        SignalIdentityPublicKey localIdentityPublic = null;
        SignalIdentityPublicKey remoteIdentityPublic = null;
        SignalRootKey rootKey = null;
        Integer previousCounter = null;
        SignalSessionChain senderChain = null;
        SignalSessionState.ReceiverChains receiverChains = new SignalSessionState.ReceiverChains();
        SignalPendingKeyExchange pendingKeyExchange = null;
        SignalPendingPreKey pendingPreKey = null;
        Integer remoteRegistrationId = null;
        Integer localRegistrationId = null;
        var needsRefresh = false;
        byte[] baseKey = null;
        // readTag moves to the next field and returns false at the end of input. For singular
        // fields a later occurrence overwrites an earlier one, while field 7 appends, so receiver
        // chains keep their wire order.
        while (protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> {
                    sessionVersion = protoInputStream.readInt32();
                }
                case 2 -> {
                    localIdentityPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 3 -> {
                    remoteIdentityPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 4 -> {
                    rootKey = SignalRootKey.of(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 5 -> {
                    previousCounter = protoInputStream.readInt32();
                }
                case 6 -> {
                    // Nested messages are read as a length-delimited sub-stream and handed to the
                    // matching Spec decoder.
                    senderChain = SignalSessionChainSpec.decode(protoInputStream.readLengthDelimited());
                }
                case 7 -> {
                    receiverChains.add(SignalSessionChainSpec.decode(protoInputStream.readLengthDelimited()));
                }
                case 8 -> {
                    pendingKeyExchange = SignalPendingKeyExchangeSpec.decode(protoInputStream.readLengthDelimited());
                }
                case 9 -> {
                    pendingPreKey = SignalPendingPreKeySpec.decode(protoInputStream.readLengthDelimited());
                }
                case 10 -> {
                    remoteRegistrationId = protoInputStream.readInt32();
                }
                case 11 -> {
                    localRegistrationId = protoInputStream.readInt32();
                }
                case 12 -> {
                    needsRefresh = protoInputStream.readBool();
                }
                case 13 -> {
                    baseKey = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                }
                default -> {
                    // Field numbers outside 1–13 are skipped so input carrying extra fields still
                    // parses; their content does not reach the returned state.
                    protoInputStream.readUnknown(false);
                }
            }
        }
        // Argument order must match the SignalSessionState constructor, exactly as in the
        // builder's build().
        return new SignalSessionState(sessionVersion, localIdentityPublic, remoteIdentityPublic, rootKey, previousCounter, senderChain, receiverChains, pendingKeyExchange, pendingPreKey, remoteRegistrationId, localRegistrationId, needsRefresh, baseKey);
    }

    /**
     * Returns 0 for null, matching encode writing nothing for null. Each present field adds its
     * tag size plus its payload size, using the same null checks as encode.
     */
    public static int sizeOf(SignalSessionState protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }
        var protoOutputSize = 0;

        var sessionVersion = protoInputObject.sessionVersion;
        if (sessionVersion != null) {
            // Field numbers below 16 have a one-byte tag, so for example sessionVersion 3 costs 1
            // tag byte plus 1 varint byte, giving 2 bytes.
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(sessionVersion.intValue());
        }

        var localIdentityPublic = protoInputObject.localIdentityPublic;
        if (localIdentityPublic != null) {
            // Serializes the key here as well, so the size reflects exactly the bytes encode will
            // later write for field 2.
            var localIdentityPublicBytes = localIdentityPublic.toSerialized();
            if (localIdentityPublicBytes != null) {
                var localIdentityPublicBuffer = ProtobufLazyMixin.toValue(localIdentityPublicBytes);
                if (localIdentityPublicBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(localIdentityPublicBuffer);
                }
            }
        }

        var remoteIdentityPublic = protoInputObject.remoteIdentityPublic;
        if (remoteIdentityPublic != null) {
            var remoteIdentityPublicBytes = remoteIdentityPublic.toSerialized();
            if (remoteIdentityPublicBytes != null) {
                var remoteIdentityPublicBuffer = ProtobufLazyMixin.toValue(remoteIdentityPublicBytes);
                if (remoteIdentityPublicBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(remoteIdentityPublicBuffer);
                }
            }
        }

        var rootKey = protoInputObject.rootKey;
        if (rootKey != null) {
            // Follows the same four-step chain as encode for field 4; if the two diverged,
            // encode's preallocated buffer would no longer fit.
            var rootKeyPublic = rootKey.key();
            if (rootKeyPublic != null) {
                var rootKeyBytes = rootKeyPublic.toSerialized();
                if (rootKeyBytes != null) {
                    var rootKeyBuffer = ProtobufLazyMixin.toValue(rootKeyBytes);
                    if (rootKeyBuffer != null) {
                        protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                        protoOutputSize += ProtobufOutputStream.getBytesSize(rootKeyBuffer);
                    }
                }
            }
        }

        var previousCounter = protoInputObject.previousCounter;
        if (previousCounter != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(previousCounter.intValue());
        }

        var senderChain = protoInputObject.senderChain;
        if (senderChain != null) {
            // Nested messages count the tag, the varint length prefix and the body. For example, a
            // 200-byte sender chain adds 1 + 2 + 200 = 203 bytes, because 200 exceeds 127 and
            // needs a two-byte varint.
            protoOutputSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_LENGTH_DELIMITED);
            var senderChainSerializedSize = SignalSessionChainSpec.sizeOf(senderChain);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(senderChainSerializedSize);
            protoOutputSize += senderChainSerializedSize;
        }

        if (protoInputObject.receiverChains != null) {
            for (var receiverChainsEntry : protoInputObject.receiverChains) {
                if (receiverChainsEntry != null) {
                    // Counted per non-null entry, so n chains add n tags and n length prefixes,
                    // mirroring encode's loop.
                    protoOutputSize += ProtobufOutputStream.getFieldSize(7, WIRE_TYPE_LENGTH_DELIMITED);
                    var receiverChainsEntrySerializedSize = SignalSessionChainSpec.sizeOf(receiverChainsEntry);
                    protoOutputSize += ProtobufOutputStream.getVarIntSize(receiverChainsEntrySerializedSize);
                    protoOutputSize += receiverChainsEntrySerializedSize;
                }
            }
        }

        var pendingKeyExchange = protoInputObject.pendingKeyExchange;
        if (pendingKeyExchange != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(8, WIRE_TYPE_LENGTH_DELIMITED);
            var pendingKeyExchangeSerializedSize = SignalPendingKeyExchangeSpec.sizeOf(pendingKeyExchange);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(pendingKeyExchangeSerializedSize);
            protoOutputSize += pendingKeyExchangeSerializedSize;
        }

        var pendingPreKey = protoInputObject.pendingPreKey;
        if (pendingPreKey != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(9, WIRE_TYPE_LENGTH_DELIMITED);
            var pendingPreKeySerializedSize = SignalPendingPreKeySpec.sizeOf(pendingPreKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(pendingPreKeySerializedSize);
            protoOutputSize += pendingPreKeySerializedSize;
        }

        var remoteRegistrationId = protoInputObject.remoteRegistrationId;
        if (remoteRegistrationId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(10, WIRE_TYPE_VAR_INT);
            // A registration id of 300 needs a two-byte varint, because each varint byte carries 7
            // bits and 300 is above 127.
            protoOutputSize += ProtobufOutputStream.getVarIntSize(remoteRegistrationId.intValue());
        }

        var localRegistrationId = protoInputObject.localRegistrationId;
        if (localRegistrationId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(11, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(localRegistrationId.intValue());
        }

        // Always counted, because encode always writes field 12; a boolean varint is one byte
        // whether true or false, hence the fixed increment.
        protoOutputSize += ProtobufOutputStream.getFieldSize(12, WIRE_TYPE_VAR_INT);
        protoOutputSize++;

        var baseKey = protoInputObject.baseKey;
        if (baseKey != null) {
            // Converted the same way as in encode, and skipped if the conversion yields null, so
            // field 13 is counted only when it will be written.
            var baseKeyBuffer = ProtobufLazyMixin.toValue(baseKey);
            if (baseKeyBuffer != null) {
                protoOutputSize += ProtobufOutputStream.getFieldSize(13, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(baseKeyBuffer);
            }
        }

        return protoOutputSize;
    }
}
