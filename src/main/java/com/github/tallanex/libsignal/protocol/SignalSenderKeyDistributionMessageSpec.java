/*
 * Converts a SignalSenderKeyDistributionMessage to and from protobuf wire bytes with four fields:
 * varint id (1), varint iteration (2), length-delimited chain key (3) and length-delimited
 * signature public key (4). The byte-array encode first asks sizeOf for the output length,
 * allocates a stream of that size and then runs the stream encode, so those two methods must
 * include or skip exactly the same fields. Decoding walks tags in whatever order they arrive,
 * fills the fields it recognises and leaves the rest null before constructing the message. A field
 * that is null is not written, so a message whose four fields are all null gets a size of 0.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.mixins.AesSecretKeySpecMixin;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import javax.crypto.spec.SecretKeySpec;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSenderKeyDistributionMessageSpec {
    /**
     * Returns null rather than an empty array for a null message; otherwise the output buffer is
     * allocated at the size sizeOf reports and then filled by the stream overload.
     */
    public static byte[] encode(SignalSenderKeyDistributionMessage protoInputObject){
        if(protoInputObject == null){
            return null;
        }

        ProtobufOutputStream<byte[]> stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }

    /**
     * Writes into a stream the caller owns, so the message can follow other data already in it; a
     * null message writes nothing, and fields go out in ascending field-number order.
     */
    public static void encode(SignalSenderKeyDistributionMessage protoInputObject, ProtobufOutputStream protoOutputStream){
        if(protoInputObject == null){
            return;
        }

        var id = protoInputObject.id;
        if(id != null){
            protoOutputStream.writeUInt32(1, id);
        }

        var iteration = protoInputObject.iteration;
        if(iteration != null){
            protoOutputStream.writeUInt32(2, iteration);
        }

        var chainKey = protoInputObject.chainKey;
        if(chainKey != null){
            // The chain key is written only when its mixin serialization is non-null, the same
            // check sizeOf makes, which keeps the written bytes equal to the allocated size.
            var chainKeyBuffer = AesSecretKeySpecMixin.serialize(chainKey);
            if(chainKeyBuffer != null){
                protoOutputStream.writeBytes(3, chainKeyBuffer);
            }
        }

        var signatureKey = protoInputObject.signatureKey;
        if(signatureKey != null){
            // The public key passes through two conversions, its serialized bytes and then the
            // lazy-mixin buffer that writeBytes takes; a null at either stage drops field 4
            // entirely.
            var signatureKeyBytes = signatureKey.toSerialized();
            if(signatureKeyBytes != null){
                var signatureKeyBuffer = ProtobufLazyMixin.toValue(signatureKeyBytes);
                if(signatureKeyBuffer != null){
                    protoOutputStream.writeBytes(4, signatureKeyBuffer);
                }
            }
        }
    }

    /**
     * A null array yields null; otherwise the input stream covers the whole array starting at
     * offset 0.
     */
    public static SignalSenderKeyDistributionMessage decode(byte[] buffer){
        if(buffer == null){
            return null;
        }

        return decode(ProtobufInputStream.fromBytes(buffer, 0, buffer.length));
    }

    public static SignalSenderKeyDistributionMessage decode(ProtobufInputStream protoInputStream){
        Integer id = null;
        Integer iteration = null;
        SecretKeySpec chainKey = null;
        SignalIdentityPublicKey signatureKey = null;
        // Reads until no tag remains; a field seen twice keeps its last value, and fields absent
        // from the input stay null in the result.
        while (protoInputStream.readTag()){
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1:
                    id = protoInputStream.readInt32();
                    continue;
                case 2:
                    iteration = protoInputStream.readInt32();
                    continue;
                case 3:
                    chainKey = AesSecretKeySpecMixin.deserialize(protoInputStream.readBytes());
                    continue;
                case 4:
                    // readBytes gives the buffer form, which ofBuffer turns back into the bytes
                    // that ofDirect parses as a public key.
                    var signatureKeyBuffer = protoInputStream.readBytes();
                    var signatureKeyBytes = ProtobufLazyMixin.ofBuffer(signatureKeyBuffer);
                    signatureKey = SignalIdentityPublicKey.ofDirect(signatureKeyBytes);
                    continue;
            }

            // Reached only for field numbers outside 1 to 4, because every case ends in continue;
            // the unknown value is consumed so the next readTag starts at a tag.
            protoInputStream.readUnknown(false);
        }

        return new SignalSenderKeyDistributionMessage(id, iteration, chainKey, signatureKey);
    }

    /**
     * Mirrors encode field by field: each present field costs its tag plus its payload, e.g. id
     * 300 adds one byte for tag 8 (field 1, varint wire type) and two varint bytes, three in
     * total. Returns 0 for a null message.
     */
    public static int sizeOf(SignalSenderKeyDistributionMessage protoInputObject){
        if(protoInputObject == null){
            return 0;
        }

        var protoOutputSize = 0;
        var id = protoInputObject.id;
        if(id != null){
            protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(id);
        }

        var iteration = protoInputObject.iteration;
        if(iteration != null){
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(iteration);
        }

        var chainKey = protoInputObject.chainKey;
        if(chainKey != null){
            // The chain key is serialized here and again in encode, so both calls must produce the
            // same bytes for the allocated size to match what is written.
            var chainKeyBuffer = AesSecretKeySpecMixin.serialize(chainKey);
            if(chainKeyBuffer != null){
                protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(chainKeyBuffer);
            }
        }

        var signatureKey = protoInputObject.signatureKey;
        if(signatureKey != null){
            var signatureKeyBytes = signatureKey.toSerialized();
            if(signatureKeyBytes != null){
                var signatureKeyBuffer = ProtobufLazyMixin.toValue(signatureKeyBytes);
                if(signatureKeyBuffer != null){
                    // Field 4's tag is (4 << 3) | 2 = 34, which fits in one byte; getBytesSize
                    // covers the rest of the field with no separate length term added here.
                    protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(signatureKeyBuffer);
                }
            }
        }

        return protoOutputSize;
    }
}
