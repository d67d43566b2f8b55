/*
 * Converts a signed key pair to and from protobuf. The id is an int32 in field 1, the identity key
 * pair is a nested message in field 2 handled by SignalIdentityKeyPairSpec, and the signature is
 * bytes in field 3. Encoding to a byte array allocates exactly sizeOf bytes and then writes, so
 * both methods must apply the same null checks.
 */
package com.github.tallanex.libsignal.key;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSignedKeyPairSpec {
    public static byte[] encode(SignalSignedKeyPair protoInputObject) {
        if (protoInputObject == null)  return null;
        var protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    public static void encode(SignalSignedKeyPair protoInputObject, ProtobufOutputStream<?> protoOutputStream) {
        if (protoInputObject == null)  return;
        var idValue = protoInputObject.id;
        // The id is always written, even when it is 0, matching sizeOf, which always counts its
        // tag and varint.
        protoOutputStream.writeInt32(1, idValue);
        
        var keyPairValue = protoInputObject.keyPair;
        if (keyPairValue != null) {
            // The nested header carries the inner sizeOf as its length, so the inner encode must
            // write exactly that many bytes.
            protoOutputStream.writeMessage(2, SignalIdentityKeyPairSpec.sizeOf(keyPairValue));
            SignalIdentityKeyPairSpec.encode(keyPairValue, protoOutputStream);
        }
        
        var signatureValue = protoInputObject.signature;
        if (signatureValue != null) {
            // A null signature, or one the helper converts to null, leaves field 3 out entirely.
            var signatureValueBuffer = ProtobufLazyMixin.toValue(signatureValue);
            if (signatureValueBuffer != null) {
                protoOutputStream.writeBytes(3, signatureValueBuffer);
            }
        }
        
    }

    public static SignalSignedKeyPair decode(byte[] protoInputObject) {
        if (protoInputObject == null)  return null;
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }

    public static SignalSignedKeyPair decode(ProtobufInputStream protoInputStream) {
        int idValue = 0;
        SignalIdentityKeyPair keyPairValue = null;
        byte[] signatureValue = null;
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> idValue = protoInputStream.readInt32();
                case 2 -> keyPairValue = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                // Signature bytes are converted from the read buffer into an array. Fields other
                // than 1 to 3 are skipped, and a repeated field keeps the last value read.
                case 3 -> signatureValue = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                default -> protoInputStream.readUnknown(false);
            }
        }
        
        // Absent fields keep their defaults: id 0, with the key pair and signature null.
        return new SignalSignedKeyPair(idValue, keyPairValue, signatureValue);
    }

    public static int sizeOf(SignalSignedKeyPair protoInputObject) {
        if (protoInputObject == null)  return 0;
        var protoOutputSize = 0;
        var idValue = protoInputObject.id;
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(idValue);
        var keyPairValue = protoInputObject.keyPair;
        if (keyPairValue != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
            var keyPairValueLen = SignalIdentityKeyPairSpec.sizeOf(keyPairValue);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(keyPairValueLen);
            protoOutputSize += keyPairValueLen;
        }
        
        // Sized with the same two null checks as encode. For example, with id 1, a 70-byte key
        // pair and a signature, the total is 2 for the id and 72 for the key pair, plus field 3's
        // tag and the getBytesSize of the signature.
        var signatureValue = protoInputObject.signature;
        if (signatureValue != null) {
            var signatureValueBuffer = ProtobufLazyMixin.toValue(signatureValue);
            if (signatureValueBuffer != null) {
                protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(signatureValueBuffer);
            }
        }
        
        return protoOutputSize;
    }
}
