package com.github.tallanex.libsignal.mixins;

import it.auties.protobuf.annotation.ProtobufDeserializer;
import it.auties.protobuf.annotation.ProtobufSerializer;
import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

import javax.crypto.spec.IvParameterSpec;

/**
 * Converts an initialization vector to and from the raw bytes of a protobuf bytes field.
 */
public final class IvParameterSpecMixin {
    @ProtobufSerializer
    public static ByteBuffer serialize(IvParameterSpec iv) {
        // getIV returns a fresh copy, so the buffer does not share the spec's internal array.
        return ByteBuffer.wrap(iv.getIV());
    }

    @ProtobufDeserializer
    public static IvParameterSpec deserialize(ByteBuffer buffer) {
        // No length is enforced here, so a 16-byte IV comes back as 16 bytes and any other length
        // passes unchanged.
        return new IvParameterSpec(ProtobufLazyMixin.ofBuffer(buffer));
    }
}
