/*
 * Converts SignalAliceParameters to and from protobuf bytes. Fields 1 and 2 hold our identity and
 * base key pairs as nested messages handled by SignalIdentityKeyPairSpec, and fields 3 to 6 hold
 * their identity, signed pre-key, one-time pre-key and ratchet public keys as length-delimited
 * bytes. The byte-array encode allocates its output from sizeOf and then calls the stream encode,
 * so both must include or skip each field under the same conditions. Decoding reads fields in any
 * order, hands nested key pairs to SignalIdentityKeyPairSpec, parses public keys with ofDirect and
 * leaves any absent field null.
 */
package com.github.tallanex.libsignal.ratchet;

import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPairSpec;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

public class SignalAliceParametersSpec {
    /**
     * Returns null for a null input; otherwise one buffer sized by sizeOf is allocated up front
     * and filled by the stream encode.
     */
    public static byte[] encode(SignalAliceParameters protoInputObject){
        if(protoInputObject == null){
            return null;
        }

        ProtobufOutputStream<byte[]> stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }

    /**
     * Writes fields 1 to 6 in order into the caller's stream; any null field, or a public key
     * whose serialized bytes or buffer conversion is null, is omitted.
     */
    public static void encode(SignalAliceParameters protoInputObject, ProtobufOutputStream protoOutputStream){
        if(protoInputObject == null){
            return;
        }

        var ourIdentityKey = protoInputObject.ourIdentityKey;
        if(ourIdentityKey != null){
            // writeMessage takes the field number and body length before the body is written, so
            // the length comes from SignalIdentityKeyPairSpec.sizeOf and must equal what
            // SignalIdentityKeyPairSpec.encode then writes into the same stream, or the fields
            // after it would be read from the wrong offset.
            protoOutputStream.writeMessage(1, SignalIdentityKeyPairSpec.sizeOf(ourIdentityKey));
            SignalIdentityKeyPairSpec.encode(ourIdentityKey, protoOutputStream);
        }

        var ourBaseKey = protoInputObject.ourBaseKey;
        if(ourBaseKey != null){
            // Same two-step pattern for the base key pair under field 2: the length first, then
            // the body.
            protoOutputStream.writeMessage(2, SignalIdentityKeyPairSpec.sizeOf(ourBaseKey));
            SignalIdentityKeyPairSpec.encode(ourBaseKey, protoOutputStream);
        }

        var theirIdentityKey = protoInputObject.theirIdentityKey;
        if(theirIdentityKey != null){
            // Public keys go through two conversions, toSerialized and then toValue, and a null
            // from either drops the field, matching the checks in sizeOf.
            var theirIdentityKeyBytes = theirIdentityKey.toSerialized();
            if(theirIdentityKeyBytes != null){
                var theirIdentityKeyBuffer = ProtobufLazyMixin.toValue(theirIdentityKeyBytes);
                if(theirIdentityKeyBuffer != null){
                    protoOutputStream.writeBytes(3, theirIdentityKeyBuffer);
                }
            }
        }

        var theirSignedPreKey = protoInputObject.theirSignedPreKey;
        if(theirSignedPreKey != null){
            var theirSignedPreKeyBytes = theirSignedPreKey.toSerialized();
            if(theirSignedPreKeyBytes != null){
                var theirSignedPreKeyBuffer = ProtobufLazyMixin.toValue(theirSignedPreKeyBytes);
                if(theirSignedPreKeyBuffer != null){
                    protoOutputStream.writeBytes(4, theirSignedPreKeyBuffer);
                }
            }
        }

        var theirOneTimePreKey = protoInputObject.theirOneTimePreKey;
        if(theirOneTimePreKey != null){
            var theirOneTimePreKeyBytes = theirOneTimePreKey.toSerialized();
            if(theirOneTimePreKeyBytes != null){
                var theirOneTimePreKeyBuffer = ProtobufLazyMixin.toValue(theirOneTimePreKeyBytes);
                if(theirOneTimePreKeyBuffer != null){
                    protoOutputStream.writeBytes(5, theirOneTimePreKeyBuffer);
                }
            }
        }

        var theirRatchetKey = protoInputObject.theirRatchetKey;
        if(theirRatchetKey != null){
            var theirRatchetKeyBytes = theirRatchetKey.toSerialized();
            if(theirRatchetKeyBytes != null){
                var theirRatchetKeyBuffer = ProtobufLazyMixin.toValue(theirRatchetKeyBytes);
                if(theirRatchetKeyBuffer != null){
                    protoOutputStream.writeBytes(6, theirRatchetKeyBuffer);
                }
            }
        }
    }

    /**
     * A null array returns null; otherwise the whole array from offset 0 is decoded.
     */
    public static SignalAliceParameters decode(byte[] buffer){
        if(buffer == null){
            return null;
        }

        return decode(ProtobufInputStream.fromBytes(buffer, 0, buffer.length));
    }

    /**
     * Every field starts null and is set only if its tag appears; if a field occurs more than
     * once, the last occurrence wins.
     */
    public static SignalAliceParameters decode(ProtobufInputStream protoInputStream){
        SignalIdentityKeyPair ourIdentityKey = null;
        SignalIdentityKeyPair ourBaseKey = null;
        SignalIdentityPublicKey theirIdentityKey = null;
        SignalIdentityPublicKey theirSignedPreKey = null;
        SignalIdentityPublicKey theirOneTimePreKey = null;
        SignalIdentityPublicKey theirRatchetKey = null;
        while (protoInputStream.readTag()){
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1:
                    // readLengthDelimited hands the nested decoder just this field's
                    // length-delimited value, so the key pair is decoded from its own bytes while
                    // the outer loop carries on with the next tag.
                    ourIdentityKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                    continue;
                case 2:
                    ourBaseKey = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                    continue;
                case 3:
                    // The buffer from readBytes goes through ofBuffer to the byte form that
                    // ofDirect parses into a public key; fields 4 to 6 follow the same path.
                    var theirIdentityKeyBuffer = protoInputStream.readBytes();
                    var theirIdentityKeyBytes = ProtobufLazyMixin.ofBuffer(theirIdentityKeyBuffer);
                    theirIdentityKey = SignalIdentityPublicKey.ofDirect(theirIdentityKeyBytes);
                    continue;
                case 4:
                    var theirSignedPreKeyBuffer = protoInputStream.readBytes();
                    var theirSignedPreKeyBytes = ProtobufLazyMixin.ofBuffer(theirSignedPreKeyBuffer);
                    theirSignedPreKey = SignalIdentityPublicKey.ofDirect(theirSignedPreKeyBytes);
                    continue;
                case 5:
                    var theirOneTimePreKeyBuffer = protoInputStream.readBytes();
                    var theirOneTimePreKeyBytes = ProtobufLazyMixin.ofBuffer(theirOneTimePreKeyBuffer);
                    theirOneTimePreKey = SignalIdentityPublicKey.ofDirect(theirOneTimePreKeyBytes);
                    continue;
                case 6:
                    var theirRatchetKeyBuffer = protoInputStream.readBytes();
                    var theirRatchetKeyBytes = ProtobufLazyMixin.ofBuffer(theirRatchetKeyBuffer);
                    theirRatchetKey = SignalIdentityPublicKey.ofDirect(theirRatchetKeyBytes);
                    continue;
            }

            // Only unknown field numbers reach this skip, since every case ends in continue; it
            // consumes the value so the next readTag starts at a tag.
            protoInputStream.readUnknown(false);
        }

        return new SignalAliceParameters(ourIdentityKey, ourBaseKey, theirIdentityKey, theirSignedPreKey, theirOneTimePreKey, theirRatchetKey);
    }

    /**
     * Adds up the bytes encode will write, field by field, under the same null checks; returns 0
     * for a null input.
     */
    public static int sizeOf(SignalAliceParameters protoInputObject){
        if(protoInputObject == null){
            return 0;
        }

        var protoOutputSize = 0;
        var ourIdentityKey = protoInputObject.ourIdentityKey;
        if(ourIdentityKey != null){
            // A nested message costs its tag, the varint holding its length and the body; e.g. a
            // 70-byte key pair adds 1 byte for tag 10 (field 1, wire type 2), 1 byte for the
            // length 70 and the 70 body bytes, 72 in total.
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
            var ourIdentityKeySerializedSize = SignalIdentityKeyPairSpec.sizeOf(ourIdentityKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(ourIdentityKeySerializedSize);
            protoOutputSize += ourIdentityKeySerializedSize;
        }

        var ourBaseKey = protoInputObject.ourBaseKey;
        if(ourBaseKey != null){
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
            var ourBaseKeySerializedSize = SignalIdentityKeyPairSpec.sizeOf(ourBaseKey);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(ourBaseKeySerializedSize);
            protoOutputSize += ourBaseKeySerializedSize;
        }

        var theirIdentityKey = protoInputObject.theirIdentityKey;
        if(theirIdentityKey != null){
            // Byte fields are sized from the same conversions encode performs, so each key is
            // serialized here and again in encode; getBytesSize is used with no separate length
            // term, unlike the nested key pairs above.
            var theirIdentityKeyBytes = theirIdentityKey.toSerialized();
            if(theirIdentityKeyBytes != null){
                var theirIdentityKeyBuffer = ProtobufLazyMixin.toValue(theirIdentityKeyBytes);
                if(theirIdentityKeyBuffer != null){
                    protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(theirIdentityKeyBuffer);
                }
            }
        }

        var theirSignedPreKey = protoInputObject.theirSignedPreKey;
        if(theirSignedPreKey != null){
            var theirSignedPreKeyBytes = theirSignedPreKey.toSerialized();
            if(theirSignedPreKeyBytes != null){
                var theirSignedPreKeyBuffer = ProtobufLazyMixin.toValue(theirSignedPreKeyBytes);
                if(theirSignedPreKeyBuffer != null){
                    protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(theirSignedPreKeyBuffer);
                }
            }
        }

        var theirOneTimePreKey = protoInputObject.theirOneTimePreKey;
        if(theirOneTimePreKey != null){
            var theirOneTimePreKeyBytes = theirOneTimePreKey.toSerialized();
            if(theirOneTimePreKeyBytes != null){
                var theirOneTimePreKeyBuffer = ProtobufLazyMixin.toValue(theirOneTimePreKeyBytes);
                if(theirOneTimePreKeyBuffer != null){
                    protoOutputSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(theirOneTimePreKeyBuffer);
                }
            }
        }

        var theirRatchetKey = protoInputObject.theirRatchetKey;
        if(theirRatchetKey != null){
            var theirRatchetKeyBytes = theirRatchetKey.toSerialized();
            if(theirRatchetKeyBytes != null){
                var theirRatchetKeyBuffer = ProtobufLazyMixin.toValue(theirRatchetKeyBytes);
                if(theirRatchetKeyBuffer != null){
                    // Field 6's tag is (6 << 3) | 2 = 50, one byte, as for every field number
                    // below 16.
                    protoOutputSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(theirRatchetKeyBuffer);
                }
            }
        }

        return protoOutputSize;
    }
}
