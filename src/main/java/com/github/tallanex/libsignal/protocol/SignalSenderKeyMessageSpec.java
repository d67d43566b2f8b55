/*
 * Converts a SignalSenderKeyMessage to and from protobuf bytes using three fields: varint id (1),
 * varint iteration (2) and length-delimited cipher text (3). The byte-array encode sizes its
 * output with sizeOf before writing, so sizeOf and the stream encode must test the same fields for
 * null. Decoding reads tags in any order, skips unknown ones and builds the message from the three
 * decoded values, leaving absent ones null. Only these three values take part in either direction.
 */
package com.github.tallanex.libsignal.protocol;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalSenderKeyMessageSpec {
    /**
     * Null in, null out; otherwise a buffer of sizeOf bytes is allocated and filled by the stream
     * encode.
     */
    public static byte[] encode(SignalSenderKeyMessage protoInputObject){
        if(protoInputObject == null){
            return null;
        }

        ProtobufOutputStream<byte[]> stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }

    /**
     * Appends to the given stream in the order id, iteration, cipher text; a null field, or a
     * cipher text whose buffer conversion yields null, is left out.
     */
    public static void encode(SignalSenderKeyMessage protoInputObject, ProtobufOutputStream protoOutputStream){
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

        var cipherText = protoInputObject.cipherText;
        if(cipherText != null){
            var cipherTextBuffer = ProtobufLazyMixin.toValue(cipherText);
            if(cipherTextBuffer != null){
                protoOutputStream.writeBytes(3, cipherTextBuffer);
            }
        }
    }

    public static SignalSenderKeyMessage decode(byte[] buffer){
        if(buffer == null){
            return null;
        }

        return decode(ProtobufInputStream.fromBytes(buffer, 0, buffer.length));
    }

    /**
     * Loops while the stream has another tag; a repeated field keeps the last value read, and
     * fields never seen stay null.
     */
    public static SignalSenderKeyMessage decode(ProtobufInputStream protoInputStream){
        Integer id = null;
        Integer iteration = null;
        byte[] cipherText = null;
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
                    // The cipher text read from the stream is converted through the lazy mixin
                    // into the byte array the message constructor takes.
                    cipherText = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                    continue;
            }

            // Reached only for field numbers other than 1 to 3, because each case continues;
            // skipping the value keeps the next readTag aligned.
            protoInputStream.readUnknown(false);
        }

        return new SignalSenderKeyMessage(id, iteration, cipherText);
    }

    /**
     * Worked example: id 1, iteration 5 and no cipher text give 1 + 1 bytes for field 1 (tag 8,
     * value 1) and 1 + 1 for field 2 (tag 16, value 5), so 4 bytes in total; a null message gives
     * 0.
     */
    public static int sizeOf(SignalSenderKeyMessage protoInputObject){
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

        var cipherText = protoInputObject.cipherText;
        if(cipherText != null){
            // Converts the cipher text exactly as encode does, so the counted length matches what
            // writeBytes emits.
            var cipherTextBuffer = ProtobufLazyMixin.toValue(cipherText);
            if(cipherTextBuffer != null){
                protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(cipherTextBuffer);
            }
        }

        return protoOutputSize;
    }
}
