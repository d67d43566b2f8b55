/*
 * Converts an identity key pair to and from the protobuf wire format. The public key goes in field
 * 1 and the private key in field 2, both as length-delimited bytes. Encoding to a byte array first
 * asks sizeOf for the exact length, allocates a stream of that size, and then runs the streaming
 * encode into it, so sizeOf and encode must skip exactly the same null values. Decoding reads tags
 * until the stream ends and rebuilds both keys from raw bytes.
 */
package com.github.tallanex.libsignal.key;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;

public class SignalIdentityKeyPairSpec {
    public static byte[] encode(SignalIdentityKeyPair protoInputObject) {
        if (protoInputObject == null)  return null;
        // The stream is sized from sizeOf up front, so writing a field here that sizeOf did not
        // count would overflow it.
        var protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    /**
     * Writes only the fields, with no tag or length of its own, so a caller nesting this pair must
     * write the message header first. A null key, or a null at any step of its conversion, leaves
     * its field out.
     */
    public static void encode(SignalIdentityKeyPair protoInputObject, ProtobufOutputStream<?> protoOutputStream) {
        if (protoInputObject == null)  return;
        var publicKeyValue = protoInputObject.publicKey();
        if (publicKeyValue != null) {
            // The public key is written in its serialized form, while the private key below uses
            // its encoded point. Decode wraps both byte forms the same way, with ofDirect.
            var publicKeySerializedValue = publicKeyValue.toSerialized();
            if (publicKeySerializedValue != null) {
                var publicKeySerializedValueBuffer = ProtobufLazyMixin.toValue(publicKeySerializedValue);
                if (publicKeySerializedValueBuffer != null) {
                    protoOutputStream.writeBytes(1, publicKeySerializedValueBuffer);
                }
            }
        }
        
        var privateKeyValue = protoInputObject.privateKey();
        if (privateKeyValue != null) {
            var privateKeyEncodedPointValue = privateKeyValue.toEncodedPoint();
            if (privateKeyEncodedPointValue != null) {
                var privateKeyEncodedPointValueBuffer = ProtobufLazyMixin.toValue(privateKeyEncodedPointValue);
                if (privateKeyEncodedPointValueBuffer != null) {
                    protoOutputStream.writeBytes(2, privateKeyEncodedPointValueBuffer);
                }
            }
        }
        
    }

    public static SignalIdentityKeyPair decode(byte[] protoInputObject) {
        if (protoInputObject == null)  return null;
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }

    /**
     * Missing fields stay null, so an empty input yields a pair with both keys null. If a field
     * number repeats, the last value read wins.
     */
    public static SignalIdentityKeyPair decode(ProtobufInputStream protoInputStream) {
        SignalIdentityPublicKey publicKeyValue = null;
        SignalIdentityPrivateKey privateKeyValue = null;
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> publicKeyValue = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 2 -> privateKeyValue = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                // Fields other than 1 and 2 are skipped rather than rejected.
                default -> protoInputStream.readUnknown(false);
            }
        }
        
        return new SignalIdentityKeyPair(publicKeyValue, privateKeyValue);
    }

    /**
     * Mirrors encode step by step. Each present field adds its tag size plus the size getBytesSize
     * reports for its bytes, while a null object or key adds nothing, so an empty pair sizes to
     * zero.
     */
    public static int sizeOf(SignalIdentityKeyPair protoInputObject) {
        if (protoInputObject == null)  return 0;
        var protoOutputSize = 0;
        var publicKeyValue = protoInputObject.publicKey();
        if (publicKeyValue != null) {
            var publicKeySerializedValue = publicKeyValue.toSerialized();
            if (publicKeySerializedValue != null) {
                var publicKeySerializedValueBuffer = ProtobufLazyMixin.toValue(publicKeySerializedValue);
                if (publicKeySerializedValueBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(publicKeySerializedValueBuffer);
                }
            }
        }
        
        var privateKeyValue = protoInputObject.privateKey();
        if (privateKeyValue != null) {
            var privateKeyEncodedPointValue = privateKeyValue.toEncodedPoint();
            if (privateKeyEncodedPointValue != null) {
                var privateKeyEncodedPointValueBuffer = ProtobufLazyMixin.toValue(privateKeyEncodedPointValue);
                if (privateKeyEncodedPointValueBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(privateKeyEncodedPointValueBuffer);
                }
            }
        }
        
        return protoOutputSize;
    }
}
