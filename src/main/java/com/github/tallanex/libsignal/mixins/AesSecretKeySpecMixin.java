package com.github.tallanex.libsignal.mixins;

import it.auties.protobuf.annotation.ProtobufDeserializer;
import it.auties.protobuf.annotation.ProtobufSerializer;
import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

import javax.crypto.spec.SecretKeySpec;

/**
 * Converts an AES key to and from the raw key bytes of a protobuf bytes field.
 */
public final class AesSecretKeySpecMixin {
    @ProtobufSerializer
    public static ByteBuffer serialize(SecretKeySpec key) {
        // getEncoded returns a fresh copy of the key bytes, so the buffer does not share the key's
        // internal array.
        return ByteBuffer.wrap(key.getEncoded());
    }

    @ProtobufDeserializer
    public static SecretKeySpec deserialize(ByteBuffer buffer) {
        // The key is always labelled AES whatever its length; SecretKeySpec throws if the bytes
        // read are empty.
        return new SecretKeySpec(ProtobufLazyMixin.ofBuffer(buffer), "AES");
    }
}
