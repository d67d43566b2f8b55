/*
 * Converts SignalBobParameters to and from protobuf wire bytes using field numbers 1 to 6. The
 * four key pairs in fields 1 to 4 are written as nested messages through
 * SignalIdentityKeyPairSpec. The two peer public keys in fields 5 and 6 are written as raw byte
 * strings, taken from toSerialized() and unwrapped by ProtobufLazyMixin.toValue. The byte[] form
 * of encode first calls sizeOf to allocate the output, then streams the fields, so sizeOf and
 * encode must skip the same null cases and agree field by field. decode reads tags until the input
 * ends and rebuilds the object from whatever fields it found.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPairSpec;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

public class SignalBobParametersSpec {
    /**
     * Returns null rather than an empty array for a null object, and decode(byte[]) maps null back
     * to null, so a null round-trips.
     */
    public static byte[] encode(SignalBobParameters protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        // The output is allocated with exactly the size sizeOf reports, so any field added to
        // encode needs a matching term in sizeOf.
        var result = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, result);
        return result.toOutput();
    }

    /**
     * Writes fields in ascending number order and omits every null one, so an object whose six
     * keys are all null encodes to zero bytes, which matches sizeOf returning 0 for it.
     */
    public static void encode(SignalBobParameters toEncode, ProtobufOutputStream protoOutputStream) {
        if (toEncode == null) {
            return;
        }

        var ourIdentityKeyField = toEncode.ourIdentityKey;
        if (ourIdentityKeyField != null) {
            // The tag and length prefix go first, with the length taken from
            // SignalIdentityKeyPairSpec.sizeOf; the nested encode that follows must then write
            // exactly that many bytes.
            protoOutputStream.writeMessage(1, SignalIdentityKeyPairSpec.sizeOf(ourIdentityKeyField));
            SignalIdentityKeyPairSpec.encode(ourIdentityKeyField, protoOutputStream);
        }

        var ourSignedPreKeyField = toEncode.ourSignedPreKey;
        if (ourSignedPreKeyField != null) {
            protoOutputStream.writeMessage(2, SignalIdentityKeyPairSpec.sizeOf(ourSignedPreKeyField));
            SignalIdentityKeyPairSpec.encode(ourSignedPreKeyField, protoOutputStream);
        }

        var ourOneTimePreKeyField = toEncode.ourOneTimePreKey;
        if (ourOneTimePreKeyField != null) {
            protoOutputStream.writeMessage(3, SignalIdentityKeyPairSpec.sizeOf(ourOneTimePreKeyField));
            SignalIdentityKeyPairSpec.encode(ourOneTimePreKeyField, protoOutputStream);
        }

        var ourRatchetKeyField = toEncode.ourRatchetKey;
        if (ourRatchetKeyField != null) {
            protoOutputStream.writeMessage(4, SignalIdentityKeyPairSpec.sizeOf(ourRatchetKeyField));
            SignalIdentityKeyPairSpec.encode(ourRatchetKeyField, protoOutputStream);
        }

        var theirIdentityKeyField = toEncode.theirIdentityKey;
        if (theirIdentityKeyField != null) {
            // A peer key is left out entirely, not written as empty, when the key is null, when
            // toSerialized() gives null, or when the unwrapped buffer is null. sizeOf checks the
            // same three conditions.
            var theirIdentityKeyFieldValue = theirIdentityKeyField.toSerialized();
            if (theirIdentityKeyFieldValue != null) {
                var theirIdentityKeyFieldBuffer = ProtobufLazyMixin.toValue(theirIdentityKeyFieldValue);
                if (theirIdentityKeyFieldBuffer != null) {
                    protoOutputStream.writeBytes(5, theirIdentityKeyFieldBuffer);
                }
            }
        }

        var theirBaseKeyField = toEncode.theirBaseKey;
        if (theirBaseKeyField != null) {
            var theirBaseKeyFieldValue = theirBaseKeyField.toSerialized();
            if (theirBaseKeyFieldValue != null) {
                var theirBaseKeyFieldBuffer = ProtobufLazyMixin.toValue(theirBaseKeyFieldValue);
                if (theirBaseKeyFieldBuffer != null) {
                    protoOutputStream.writeBytes(6, theirBaseKeyFieldBuffer);
                }
            }
        }
    }

    public static SignalBobParameters decode(byte[] encoded) {
        if (encoded == null) {
            return null;
        }

        return decode(ProtobufInputStream.fromBytes(encoded, 0, encoded.length));
    }

    /**
     * Every local starts as null, so a field absent from the input stays null in the result, and
     * empty input yields an object with all six keys null.
     */
    public static SignalBobParameters decode(ProtobufInputStream protoInputStream) {
        SignalIdentityKeyPair ourIdentityKey = null;
        SignalIdentityKeyPair ourSignedPreKey = null;
        SignalIdentityKeyPair ourOneTimePreKey = null;
        SignalIdentityKeyPair ourRatchetKey = null;
        SignalIdentityPublicKey theirIdentityKey = null;
        SignalIdentityPublicKey theirBaseKey = null;

        // The loop ends when readTag reports no further tag; index() is the field number of the
        // tag just read. If a field number appears twice, the later value overwrites the earlier
        // one.
        while (protoInputStream.readTag()) {
            switch (protoInputStream.index()) {
                case 1 -> ourIdentityKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                case 2 -> ourSignedPreKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                case 3 -> ourOneTimePreKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                case 4 -> ourRatchetKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                // Peer keys are wrapped from the raw bytes without further parsing, mirroring the
                // ByteBuffer setters of the builders.
                case 5 -> theirIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 6 -> theirBaseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                // An unrecognised field number is consumed with readUnknown instead of failing, so
                // the loop continues with the next tag.
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalBobParameters(
                ourIdentityKey,
                ourSignedPreKey,
                ourOneTimePreKey,
                ourRatchetKey,
                theirIdentityKey,
                theirBaseKey
        );
    }

    /**
     * Returns the exact byte count that encode writes. For a nested key pair, this is the tag size
     * plus the varint size of its length plus the length itself. For example, a nested size of 100
     * under field 1 adds 1 tag byte (tag value 10), 1 length byte (since 100 is below 128) and 100
     * payload bytes, giving 102.
     */
    public static int sizeOf(SignalBobParameters protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }

        var protobufSize = 0;


        var ourIdentityKeyField = protoInputObject.ourIdentityKey;
        if (ourIdentityKeyField != null) {
            protobufSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
            var ourIdentityKeyFieldSize = SignalIdentityKeyPairSpec.sizeOf(ourIdentityKeyField);
            protobufSize += ProtobufOutputStream.getVarIntSize(ourIdentityKeyFieldSize);
            protobufSize += ourIdentityKeyFieldSize;
        }

        var ourSignedPreKeyField = protoInputObject.ourSignedPreKey;
        if (ourSignedPreKeyField != null) {
            protobufSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
            var ourSignedPreKeyFieldSize = SignalIdentityKeyPairSpec.sizeOf(ourSignedPreKeyField);
            protobufSize += ProtobufOutputStream.getVarIntSize(ourSignedPreKeyFieldSize);
            protobufSize += ourSignedPreKeyFieldSize;
        }

        var ourOneTimePreKeyField = protoInputObject.ourOneTimePreKey;
        if (ourOneTimePreKeyField != null) {
            protobufSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
            var ourOneTimePreKeyFieldSize = SignalIdentityKeyPairSpec.sizeOf(ourOneTimePreKeyField);
            protobufSize += ProtobufOutputStream.getVarIntSize(ourOneTimePreKeyFieldSize);
            protobufSize += ourOneTimePreKeyFieldSize;
        }

        var ourRatchetKeyField = protoInputObject.ourRatchetKey;
        if (ourRatchetKeyField != null) {
            protobufSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
            var ourRatchetKeyFieldSize = SignalIdentityKeyPairSpec.sizeOf(ourRatchetKeyField);
            protobufSize += ProtobufOutputStream.getVarIntSize(ourRatchetKeyFieldSize);
            protobufSize += ourRatchetKeyFieldSize;
        }

        var theirIdentityKeyField = protoInputObject.theirIdentityKey;
        if (theirIdentityKeyField != null) {
            var theirIdentityKeyFieldValue = theirIdentityKeyField.toSerialized();
            if (theirIdentityKeyFieldValue != null) {
                var theirIdentityKeyFieldBuffer = ProtobufLazyMixin.toValue(theirIdentityKeyFieldValue);
                if (theirIdentityKeyFieldBuffer != null) {
                    // No separate varint term is added here, unlike the nested messages above, so
                    // getBytesSize alone must cover what writeBytes emits in encode.
                    protobufSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_LENGTH_DELIMITED);
                    protobufSize += ProtobufOutputStream.getBytesSize(theirIdentityKeyFieldBuffer);
                }
            }
        }

        var theirBaseKeyField = protoInputObject.theirBaseKey;
        if (theirBaseKeyField != null) {
            var theirBaseKeyFieldValue = theirBaseKeyField.toSerialized();
            if (theirBaseKeyFieldValue != null) {
                var theirBaseKeyFieldBuffer = ProtobufLazyMixin.toValue(theirBaseKeyFieldValue);
                if (theirBaseKeyFieldBuffer != null) {
                    protobufSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_LENGTH_DELIMITED);
                    protobufSize += ProtobufOutputStream.getBytesSize(theirBaseKeyFieldBuffer);
                }
            }
        }
        return protobufSize;
    }
}
