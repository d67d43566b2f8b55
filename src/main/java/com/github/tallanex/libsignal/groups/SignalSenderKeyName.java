/*
 * Pairs a group id with a sender address and maps it to and from a single "group::name::id"
 * string, which the protobuf annotations use as its serialized form.
 */
package com.github.tallanex.libsignal.groups;

import com.github.tallanex.libsignal.SignalProtocolAddress;

import it.auties.protobuf.annotation.ProtobufDeserializer;
import it.auties.protobuf.annotation.ProtobufSerializer;

public record SignalSenderKeyName(String groupId, SignalProtocolAddress sender) {
    @ProtobufDeserializer
    public static SignalSenderKeyName of(String serialized) {
        // The limit of 3 keeps any further "::" inside the id part; input with fewer than three
        // parts fails on indexing.
        var split = serialized.split("::", 3);
        var groupJid = split[0];
        var address = new SignalProtocolAddress(split[1], Integer.parseUnsignedInt(split[2]));
        return new SignalSenderKeyName(groupJid, address);
    }

    @ProtobufSerializer
    @Override
    public String toString() {
        return "%s::%s::%s".formatted(groupId, sender.name(), Integer.toUnsignedString(sender.id()));
    }
}
