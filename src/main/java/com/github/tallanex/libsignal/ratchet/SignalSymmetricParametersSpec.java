/*
 * Converts a set of six ratchet keys to and from protobuf wire bytes. The object holds three local
 * key pairs and three remote public keys. Fields 1 to 3 hold the key pairs as nested messages
 * encoded by SignalIdentityKeyPairSpec, and fields 4 to 6 hold the public keys as raw byte
 * strings. sizeOf computes the exact encoded length, and encode both uses it to presize the output
 * and relies on it to write the nested-message length prefixes. A field whose key is null is left
 * out of the output, and decode rebuilds it as null.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPairSpec;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import java.nio.ByteBuffer;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

@SuppressWarnings("UnnecessaryLocalVariable")
public class SignalSymmetricParametersSpec {
    /**
     * A null object gives null rather than an empty array. Otherwise the output stream is created
     * with the exact size from sizeOf and then filled by the stream overload below.
     */
    public static byte[] encode(SignalSymmetricParameters protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }
        // sizeOf and the stream encode must test the same null conditions in the same way, so the
        // bytes written match the capacity requested here.
        ProtobufOutputStream<byte[]> stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    /**
     * Fields are written in ascending number order, 1 through 6. A null object writes nothing, and
     * each null key is skipped entirely, with no tag and no empty value.
     */
    public static void encode(SignalSymmetricParameters protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }
        SignalIdentityKeyPair ourBaseKey = protoInputObject.ourBaseKey;
        if (ourBaseKey != null) {
            // writeMessage puts the tag and the length prefix in place before the nested body is
            // encoded into the same stream. The length taken from SignalIdentityKeyPairSpec.sizeOf
            // must equal the number of bytes its encode then writes, or a reader will misalign on
            // the following field.
            protoOutputStream.writeMessage(1, SignalIdentityKeyPairSpec.sizeOf(ourBaseKey));
            SignalIdentityKeyPairSpec.encode(ourBaseKey, protoOutputStream);
        }
        SignalIdentityKeyPair ourRatchetKey = protoInputObject.ourRatchetKey;
        if (ourRatchetKey != null) {
            protoOutputStream.writeMessage(2, SignalIdentityKeyPairSpec.sizeOf(ourRatchetKey));
            SignalIdentityKeyPairSpec.encode(ourRatchetKey, protoOutputStream);
        }
        SignalIdentityKeyPair ourIdentityKey = protoInputObject.ourIdentityKey;
        if (ourIdentityKey != null) {
            protoOutputStream.writeMessage(3, SignalIdentityKeyPairSpec.sizeOf(ourIdentityKey));
            SignalIdentityKeyPairSpec.encode(ourIdentityKey, protoOutputStream);
        }
        SignalIdentityPublicKey theirBaseKey = protoInputObject.theirBaseKey;
        if (theirBaseKey != null) {
            // Public keys are written as a flat byte field, not a nested message. If the
            // serialized form or the converted buffer is null, the field is omitted just as if the
            // key itself were null.
            byte[] serialized = theirBaseKey.toSerialized();
            if (serialized != null) {
                ByteBuffer buffer = ProtobufLazyMixin.toValue(serialized);
                if(buffer != null) {
                    protoOutputStream.writeBytes(4, buffer);
                }
            }
        }
        SignalIdentityPublicKey theirRatchetKey = protoInputObject.theirRatchetKey;
        if (theirRatchetKey != null) {
            byte[] serialized = theirRatchetKey.toSerialized();
            if (serialized != null) {
                ByteBuffer buffer = ProtobufLazyMixin.toValue(serialized);
                if(buffer != null) {
                    protoOutputStream.writeBytes(5, buffer);
                }
            }
        }
        SignalIdentityPublicKey theirIdentityKey = protoInputObject.theirIdentityKey;
        if (theirIdentityKey != null) {
            byte[] serialized = theirIdentityKey.toSerialized();
            if (serialized != null) {
                ByteBuffer buffer = ProtobufLazyMixin.toValue(serialized);
                if(buffer != null) {
                    protoOutputStream.writeBytes(6, buffer);
                }
            }
        }
    }

    /**
     * A null array decodes to null. Otherwise the whole array, from offset 0 to its length, is
     * read as one message.
     */
    public static SignalSymmetricParameters decode(byte[] encoded) {
        if (encoded == null) {
            return null;
        }
        var stream = ProtobufInputStream.fromBytes(encoded, 0, encoded.length);
        return decode(stream);
    }

    /**
     * Every local starts as null, so a field that never appears stays null in the result. If a
     * field number repeats, the later value overwrites the earlier one.
     */
    public static SignalSymmetricParameters decode(ProtobufInputStream protoInputStream) {
        SignalIdentityKeyPair ourBaseKey = null;
        SignalIdentityKeyPair ourRatchetKey = null;
        SignalIdentityKeyPair ourIdentityKey = null;
        SignalIdentityPublicKey theirBaseKey = null;
        SignalIdentityPublicKey theirRatchetKey = null;
        SignalIdentityPublicKey theirIdentityKey = null;
        while (protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                // readLengthDelimited hands the nested decoder only the bytes covered by the
                // length prefix, so the key-pair decode stops at the end of its own field.
                case 1 -> ourBaseKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                case 2 -> ourRatchetKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                case 3 -> ourIdentityKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                // The raw bytes are wrapped through ProtobufLazyMixin.ofBuffer and passed to
                // ofDirect, which is the reverse of the toSerialized and toValue path used in
                // encode.
                case 4 -> theirBaseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 5 -> theirRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 6 -> theirIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                // Unrecognised field numbers are skipped rather than rejected, so input with extra
                // fields still decodes its known keys.
                default -> protoInputStream.readUnknown(false);
            }
        }
        // The stream overload always returns an object, even for empty input, in which case all
        // six keys are null.
        return new SignalSymmetricParameters(ourBaseKey, ourRatchetKey, ourIdentityKey, theirBaseKey, theirRatchetKey, theirIdentityKey);
    }

    /**
     * Mirrors the null checks of the stream encode field by field, and a null object sizes to 0,
     * matching the nothing that encode writes for it.
     */
    public static int sizeOf(SignalSymmetricParameters protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }
        var protoOutputSize = 0;
        SignalIdentityKeyPair ourBaseKey = protoInputObject.ourBaseKey;
        if (ourBaseKey != null) {
            // For a length-delimited field, the size is the tag, then the varint length, then the
            // payload. As an example, a 40-byte nested key pair in field 1 adds one tag byte, one
            // length byte and 40 bytes, for 42 in total.
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
            var ourBaseKeySerializedSize = SignalIdentityKeyPairSpec.sizeOf(ourBaseKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(ourBaseKeySerializedSize);
            protoOutputSize += ourBaseKeySerializedSize;
        }
        SignalIdentityKeyPair ourRatchetKey = protoInputObject.ourRatchetKey;
        if (ourRatchetKey != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
            var ourRatchetKeySerializedSize = SignalIdentityKeyPairSpec.sizeOf(ourRatchetKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(ourRatchetKeySerializedSize);
            protoOutputSize += ourRatchetKeySerializedSize;
        }
        SignalIdentityKeyPair ourIdentityKey = protoInputObject.ourIdentityKey;
        if (ourIdentityKey != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
            var ourIdentityKeySerializedSize = SignalIdentityKeyPairSpec.sizeOf(ourIdentityKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(ourIdentityKeySerializedSize);
            protoOutputSize += ourIdentityKeySerializedSize;
        }
        SignalIdentityPublicKey theirBaseKey = protoInputObject.theirBaseKey;
        if (theirBaseKey != null) {
            byte[] serialized = theirBaseKey.toSerialized();
            if (serialized != null) {
                ByteBuffer buffer = ProtobufLazyMixin.toValue(serialized);
                if(buffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                    // No separate length term is added here as it is for the nested key pairs
                    // above, so getBytesSize is relied on to cover the whole value after the tag.
                    protoOutputSize += ProtobufOutputStream.getBytesSize(buffer);
                }
            }
        }
        SignalIdentityPublicKey theirRatchetKey = protoInputObject.theirRatchetKey;
        if (theirRatchetKey != null) {
            byte[] serialized = theirRatchetKey.toSerialized();
            if (serialized != null) {
                ByteBuffer buffer = ProtobufLazyMixin.toValue(serialized);
                if(buffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(buffer);
                }
            }
        }
        SignalIdentityPublicKey theirIdentityKey = protoInputObject.theirIdentityKey;
        if (theirIdentityKey != null) {
            byte[] serialized = theirIdentityKey.toSerialized();
            if (serialized != null) {
                ByteBuffer buffer = ProtobufLazyMixin.toValue(serialized);
                if(buffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(buffer);
                }
            }
        }
        return protoOutputSize;
    }
}
