/*
 * Converts a SignalPreKeyMessage to and from protobuf bytes using six fields: pre-key id (1), base
 * key (2), identity key (3), the embedded serialized signal message (4), registration id (5) and
 * signed pre-key id (6). Encoding calls sizeOf first to allocate an exact-size output, then writes
 * each non-null field in field-number order through the stream encode, so the two methods must
 * stay in step. Decoding loops over tags, keeps the last value seen for each field and skips
 * unknown ones. It builds the message with the six-argument constructor, so the version is never
 * read from the wire.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import java.nio.ByteBuffer;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalPreKeyMessageSpec {

    public static byte[] encode(SignalPreKeyMessage protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        ProtobufOutputStream<byte[]> protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    public static void encode(SignalPreKeyMessage protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }

        // The ids are boxed, so null means absent: a null preKeyId omits field 1, while 0 is still
        // written.
        Integer preKeyId = protoInputObject.preKeyId;
        if (preKeyId != null) {
            protoOutputStream.writeUInt32(1, preKeyId);
        }

        SignalIdentityPublicKey baseKey = protoInputObject.baseKey;
        if (baseKey != null) {
            // Keys go on the wire as their toSerialized bytes. If the key, its serialization or
            // the resulting buffer is null, field 2 is left out rather than written empty.
            byte[] baseKeyBytes = baseKey.toSerialized();
            if (baseKeyBytes != null) {
                ByteBuffer baseKeyBuffer = ProtobufLazyMixin.toValue(baseKeyBytes);
                if (baseKeyBuffer != null) {
                    protoOutputStream.writeBytes(2, baseKeyBuffer);
                }
            }
        }

        SignalIdentityPublicKey identityKey = protoInputObject.identityKey;
        if (identityKey != null) {
            byte[] identityKeyBytes = identityKey.toSerialized();
            if (identityKeyBytes != null) {
                ByteBuffer identityKeyBuffer = ProtobufLazyMixin.toValue(identityKeyBytes);
                if (identityKeyBuffer != null) {
                    protoOutputStream.writeBytes(3, identityKeyBuffer);
                }
            }
        }

        byte[] serializedSignalMessage = protoInputObject.serializedSignalMessage;
        // The nested signal message is passed through as opaque bytes; this encoder neither parses
        // nor re-encodes it.
        if (serializedSignalMessage != null) {
            ByteBuffer serializedSignalMessageBuffer = ProtobufLazyMixin.toValue(serializedSignalMessage);
            if (serializedSignalMessageBuffer != null) {
                protoOutputStream.writeBytes(4, serializedSignalMessageBuffer);
            }
        }

        Integer registrationId = protoInputObject.registrationId;
        if (registrationId != null) {
            // Registration id and signed pre-key id follow the same rule as preKeyId: written as
            // unsigned varints when set, omitted when null.
            protoOutputStream.writeUInt32(5, registrationId);
        }

        Integer signedPreKeyId = protoInputObject.signedPreKeyId;
        if (signedPreKeyId != null) {
            protoOutputStream.writeUInt32(6, signedPreKeyId);
        }
    }

    public static SignalPreKeyMessage decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        var protoInputStream = ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length);
        return decode(protoInputStream);
    }

    /**
     * Reads directly from the given stream until readTag reports no more tags. All six locals
     * start null, so missing fields stay null in the result.
     */
    public static SignalPreKeyMessage decode(ProtobufInputStream protoInputStream) {
        Integer preKeyId = null;
        SignalIdentityPublicKey baseKey = null;
        SignalIdentityPublicKey identityKey = null;
        byte[] serializedSignalMessage = null;
        Integer registrationId = null;
        Integer signedPreKeyId = null;

        while(protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1: {
                    preKeyId = protoInputStream.readInt32();
                    break;
                }
                case 2: {
                    // Key fields are rebuilt with ofDirect from the raw bytes, the counterpart to
                    // toSerialized used when encoding.
                    baseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                    break;
                }
                case 3: {
                    identityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                    break;
                }
                case 4: {
                    // Field 4 is kept as raw bytes; nothing in this decoder parses the inner
                    // message.
                    serializedSignalMessage = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                    break;
                }
                case 5: {
                    registrationId = protoInputStream.readInt32();
                    break;
                }
                case 6: {
                    signedPreKeyId = protoInputStream.readInt32();
                    break;
                }
                default:
                    // Unknown indexes are consumed and discarded, so input carrying extra fields
                    // still decodes.
                    protoInputStream.readUnknown(false);
            }
        }

        return new SignalPreKeyMessage(
            preKeyId,
            baseKey,
            identityKey,
            serializedSignalMessage,
            registrationId,
            signedPreKeyId);
    }


    /**
     * Adds tag size plus payload size for exactly the fields the stream encode will write, using
     * the same null checks. Returns 0 for a null message.
     */
    public static int sizeOf(SignalPreKeyMessage protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }

        int protoOutputSize = 0;

        Integer preKeyId = protoInputObject.preKeyId;
        if (preKeyId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
            // Example: preKeyId 1 takes one varint byte plus the one-byte tag of field 1, 2 bytes
            // in all. preKeyId 20000 exceeds 16383 and takes a three-byte varint, 4 bytes in all.
            protoOutputSize += ProtobufOutputStream.getVarIntSize(preKeyId);
        }

        SignalIdentityPublicKey baseKey = protoInputObject.baseKey;
        if (baseKey != null) {
            byte[] baseKeyBytes = baseKey.toSerialized();
            if (baseKeyBytes != null) {
                ByteBuffer baseKeyBuffer = ProtobufLazyMixin.toValue(baseKeyBytes);
                if (baseKeyBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    // On the protobuf wire a 32-byte key costs a one-byte tag, a one-byte length
                    // and 32 bytes, 34 in all.
                    protoOutputSize += ProtobufOutputStream.getBytesSize(baseKeyBuffer);
                }
            }
        }

        SignalIdentityPublicKey identityKey = protoInputObject.identityKey;
        if (identityKey != null) {
            byte[] identityKeyBytes = identityKey.toSerialized();
            if (identityKeyBytes != null) {
                ByteBuffer identityKeyBuffer = ProtobufLazyMixin.toValue(identityKeyBytes);
                if (identityKeyBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(identityKeyBuffer);
                }
            }
        }

        byte[] serializedSignalMessage = protoInputObject.serializedSignalMessage;
        if (serializedSignalMessage != null) {
            ByteBuffer serializedSignalMessageBuffer = ProtobufLazyMixin.toValue(serializedSignalMessage);
            if (serializedSignalMessageBuffer != null) {
                protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                // The embedded message's full size counts here, so a large inner message can push
                // the length prefix past one byte. For example, 200 bytes needs a two-byte length,
                // giving 1 + 2 + 200 = 203.
                protoOutputSize += ProtobufOutputStream.getBytesSize(serializedSignalMessageBuffer);
            }
        }

        Integer registrationId = protoInputObject.registrationId;
        if (registrationId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(registrationId);
        }

        Integer signedPreKeyId = protoInputObject.signedPreKeyId;
        if (signedPreKeyId != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(signedPreKeyId);
        }

        return protoOutputSize;
    }
}
