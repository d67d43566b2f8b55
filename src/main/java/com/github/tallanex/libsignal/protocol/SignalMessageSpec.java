/*
 * Encodes and decodes the wire form of SignalMessage as protobuf with four fields: sender ratchet
 * key (1), counter (2), previous counter (3) and ciphertext (4). The byte-array encode sizes the
 * buffer with sizeOf before delegating to the stream encode, so the two must apply identical null
 * checks or the preallocated output will not match what is written. Version, identity keys and MAC
 * data are not part of this encoding. decode rebuilds the message with the four-argument
 * constructor.
 */
package com.github.tallanex.libsignal.protocol;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import java.nio.ByteBuffer;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalMessageSpec {

    public static byte[] encode(SignalMessage protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        ProtobufOutputStream<byte[]> protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    public static void encode(SignalMessage protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) {
            return;
        }

        SignalIdentityPublicKey senderRatchetKey = protoInputObject.senderRatchetKey;
        if (senderRatchetKey != null) {
            // The key is written as its toSerialized bytes. A null key, a null serialization or a
            // null buffer each drop field 1 entirely instead of writing an empty field.
            byte[] senderRatchetKeyBytes = senderRatchetKey.toSerialized();
            if (senderRatchetKeyBytes != null) {
                ByteBuffer senderRatchetKeyBuffer = ProtobufLazyMixin.toValue(senderRatchetKeyBytes);
                if (senderRatchetKeyBuffer != null) {
                    protoOutputStream.writeBytes(1, senderRatchetKeyBuffer);
                }
            }
        }

        Integer counter = protoInputObject.counter;
        // Boxed counters are optional: null omits the field, while zero is still written, so a
        // reader can tell zero from absent.
        if (counter != null) {
            protoOutputStream.writeUInt32(2, counter);
        }

        Integer previousCounter = protoInputObject.previousCounter;
        if (previousCounter != null) {
            protoOutputStream.writeUInt32(3, previousCounter);
        }

        byte[] ciphertext = protoInputObject.ciphertext;
        if (ciphertext != null) {
            ByteBuffer ciphertextBuffer = ProtobufLazyMixin.toValue(ciphertext);
            if (ciphertextBuffer != null) {
                protoOutputStream.writeBytes(4, ciphertextBuffer);
            }
        }
    }

    public static SignalMessage decode(byte[] protoInputObject) {
        if (protoInputObject == null) {
            return null;
        }

        var protoInputStream = ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length);
        return decode(protoInputStream);
    }

    public static SignalMessage decode(ProtobufInputStream protoInputStream) {
        // Every field starts null and stays null when its tag never appears. If a field index
        // repeats, the later value replaces the earlier one.
        SignalIdentityPublicKey senderRatchetKey = null;
        Integer counter = null;
        Integer previousCounter = null;
        byte[] ciphertext = null;

        while(protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1: {
                    // Field 1 holds the serialized key bytes, which ofDirect turns back into a
                    // SignalIdentityPublicKey, pairing with toSerialized in encode.
                    senderRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                    break;
                }
                case 2: {
                    counter = protoInputStream.readInt32();
                    break;
                }
                case 3: {
                    previousCounter = protoInputStream.readInt32();
                    break;
                }
                case 4: {
                    ciphertext = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                    break;
                }
                default:
                    // Unrecognized field indexes are skipped, so extra fields don't stop decoding.
                    protoInputStream.readUnknown(false);
            }
        }

        return new SignalMessage(
            senderRatchetKey,
            counter,
            previousCounter,
            ciphertext);
    }


    /**
     * Walks the same fields in the same order as the stream encode, adding each field's tag size
     * and payload size. Returns 0 for a null message.
     */
    public static int sizeOf(SignalMessage protoInputObject) {
        if (protoInputObject == null) {
            return 0;
        }

        int protoOutputSize = 0;

        SignalIdentityPublicKey senderRatchetKey = protoInputObject.senderRatchetKey;
        if (senderRatchetKey != null) {
            byte[] senderRatchetKeyBytes = senderRatchetKey.toSerialized();
            if (senderRatchetKeyBytes != null) {
                ByteBuffer senderRatchetKeyBuffer = ProtobufLazyMixin.toValue(senderRatchetKeyBytes);
                if (senderRatchetKeyBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(senderRatchetKeyBuffer);
                }
            }
        }

        Integer counter = protoInputObject.counter;
        if (counter != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_VAR_INT);
            // Example: counter 300 needs a two-byte varint because 300 does not fit in seven bits,
            // so with its one-byte tag, field 2 adds 3 bytes.
            protoOutputSize += ProtobufOutputStream.getVarIntSize(counter);
        }

        Integer previousCounter = protoInputObject.previousCounter;
        if (previousCounter != null) {
            protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_VAR_INT);
            protoOutputSize += ProtobufOutputStream.getVarIntSize(previousCounter);
        }

        byte[] ciphertext = protoInputObject.ciphertext;
        if (ciphertext != null) {
            ByteBuffer ciphertextBuffer = ProtobufLazyMixin.toValue(ciphertext);
            if (ciphertextBuffer != null) {
                // On the protobuf wire a 40-byte ciphertext costs one tag byte, one length byte
                // and the 40 bytes, 42 in all.
                protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(ciphertextBuffer);
            }
        }

        return protoOutputSize;
    }
}
