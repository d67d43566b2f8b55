/*
 * Converts a pre-key pair to and from protobuf. The id is an int32 in field 1, and the identity
 * key pair is a nested message in field 2, handled by SignalIdentityKeyPairSpec. The byte-array
 * encode allocates exactly sizeOf bytes before writing, so the two methods must agree on which
 * fields appear.
 */
package com.github.tallanex.libsignal.key;

import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalPreKeyPairSpec {
    public static byte[] encode(SignalPreKeyPair protoInputObject) {
        if (protoInputObject == null)  return null;
        var protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    public static void encode(SignalPreKeyPair protoInputObject, ProtobufOutputStream<?> protoOutputStream) {
        if (protoInputObject == null)  return;
        var idValue = protoInputObject.id;
        // The id is written even when it is 0, and sizeOf always counts it too.
        protoOutputStream.writeInt32(1, idValue);
        
        var keyPairValue = protoInputObject.keyPair;
        if (keyPairValue != null) {
            // writeMessage emits the field tag and the nested length, taken from the inner sizeOf,
            // before the inner encode writes the body. That length must match what the inner
            // encode actually writes.
            protoOutputStream.writeMessage(2, SignalIdentityKeyPairSpec.sizeOf(keyPairValue));
            SignalIdentityKeyPairSpec.encode(keyPairValue, protoOutputStream);
        }
        
    }

    public static SignalPreKeyPair decode(byte[] protoInputObject) {
        if (protoInputObject == null)  return null;
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }

    public static SignalPreKeyPair decode(ProtobufInputStream protoInputStream) {
        int idValue = 0;
        SignalIdentityKeyPair keyPairValue = null;
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> idValue = protoInputStream.readInt32();
                // The nested bytes are read as their own length-delimited stream and decoded
                // separately. An absent field leaves the key pair null and the id 0.
                case 2 -> keyPairValue = SignalIdentityKeyPairSpec.decode(protoInputStream.readLengthDelimited());
                default -> protoInputStream.readUnknown(false);
            }
        }
        
        return new SignalPreKeyPair(idValue, keyPairValue);
    }

    public static int sizeOf(SignalPreKeyPair protoInputObject) {
        if (protoInputObject == null)  return 0;
        var protoOutputSize = 0;
        var idValue = protoInputObject.id;
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(idValue);
        var keyPairValue = protoInputObject.keyPair;
        if (keyPairValue != null) {
            // A nested message costs its tag, its length as a varint, and its body. For example, a
            // 70-byte key pair with field 2's one-byte tag sizes to 1 + 1 + 70 = 72.
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
            var keyPairValueLen = SignalIdentityKeyPairSpec.sizeOf(keyPairValue);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(keyPairValueLen);
            protoOutputSize += keyPairValueLen;
        }
        
        return protoOutputSize;
    }
}
