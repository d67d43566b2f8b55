/*
 * Fluent builder for SignalSenderMessageKey that holds an iteration and a raw seed byte array,
 * defaulting to 0 and null. The seed may be given either as a byte array, stored as is, or as a
 * ByteBuffer converted through ProtobufLazyMixin.ofBuffer.
 */
package com.github.tallanex.libsignal.groups.ratchet;

import it.auties.protobuf.builtin.ProtobufLazyMixin;

import java.nio.ByteBuffer;

public class SignalSenderMessageKeyBuilder {
    private int iteration;
    private byte[] seed;

    public SignalSenderMessageKeyBuilder()  {
        this.iteration = 0;
        this.seed = null;
    }

    public SignalSenderMessageKeyBuilder iteration(int iteration)  {
        this.iteration = iteration;
        return this;
    }

    public SignalSenderMessageKeyBuilder seed(ByteBuffer seed)  {
        this.seed = ProtobufLazyMixin.ofBuffer(seed);
        return this;
    }

    public SignalSenderMessageKeyBuilder seed(byte[] seed)  {
        this.seed = seed;
        return this;
    }

    public SignalSenderMessageKey build()  {
        return new SignalSenderMessageKey(
                iteration,
                seed
        );
    }
}
