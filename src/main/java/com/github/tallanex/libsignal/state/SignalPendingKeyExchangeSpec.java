/*
 * Converts a SignalPendingKeyExchange to and from protobuf bytes, with a size pass used to
 * allocate the output exactly. The byte-array encode calls sizeOf first, then the streaming encode
 * fills a stream created with that size. For that reason sizeOf and the streaming encode must skip
 * and include exactly the same fields. The sequence is field 1 and the three public/private key
 * pairs are fields 2 to 7; public keys are written through toSerialized and private keys through
 * toEncodedPoint. Decoding reads tags until the stream ends and builds the record from whatever
 * fields appeared.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalPendingKeyExchangeSpec {
    /**
     * Returns null for a null record. The stream is sized from sizeOf, so a field that sizeOf
     * counts but encode skips, or the other way round, leaves a buffer whose size does not match
     * what is written.
     */
    public static byte[] encode(SignalPendingKeyExchange protoInputObject) {
        if (protoInputObject == null) return null;
        var protoOutputStream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, protoOutputStream);
        return protoOutputStream.toOutput();
    }

    /**
     * Writes fields in index order 1 to 7 into a stream owned by the caller. A null record writes
     * nothing and returns quietly.
     */
    public static void encode(SignalPendingKeyExchange protoInputObject, ProtobufOutputStream protoOutputStream) {
        if (protoInputObject == null) return;
        var sequence = protoInputObject.sequence;
        // Sequence is a primitive and is written even when it is 0. The key fields are different:
        // each is omitted when the key, its bytes or the converted value is null.
        protoOutputStream.writeUInt32(1, sequence);
        var localBaseKey = protoInputObject.localBaseKey;
        if (localBaseKey != null) {
            // Each key field passes three null checks. A key that yields null bytes is dropped
            // from the output, not written as an empty field.
            var bytes = localBaseKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(2, encoded);
            }
        }
        var localBaseKeyPrivate = protoInputObject.localBaseKeyPrivate;
        if (localBaseKeyPrivate != null) {
            // Private keys are serialized with toEncodedPoint, while public keys use toSerialized.
            // Decode rebuilds both kinds with ofDirect, so changing either serializing method
            // changes what decode must accept.
            var bytes = localBaseKeyPrivate.toEncodedPoint();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(3, encoded);
            }
        }
        var localRatchetKey = protoInputObject.localRatchetKey;
        if (localRatchetKey != null) {
            var bytes = localRatchetKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(4, encoded);
            }
        }
        var localRatchetKeyPrivate = protoInputObject.localRatchetKeyPrivate;
        if (localRatchetKeyPrivate != null) {
            var bytes = localRatchetKeyPrivate.toEncodedPoint();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(5, encoded);
            }
        }
        var localIdentityKey = protoInputObject.localIdentityKey;
        if (localIdentityKey != null) {
            var bytes = localIdentityKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(6, encoded);
            }
        }
        var localIdentityKeyPrivate = protoInputObject.localIdentityKeyPrivate;
        if (localIdentityKeyPrivate != null) {
            var bytes = localIdentityKeyPrivate.toEncodedPoint();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) protoOutputStream.writeBytes(7, encoded);
            }
        }
    }

    /**
     * Null input yields null; otherwise the whole array, from offset 0 to its length, is decoded.
     */
    public static SignalPendingKeyExchange decode(byte[] protoInputObject) {
        if (protoInputObject == null) return null;
        var protoInputStream = ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length);
        return decode(protoInputStream);
    }

    /**
     * Fields absent from the input keep their starting values, so input with no tags decodes to
     * sequence 0 and six null keys. If a field index appears twice, the later value replaces the
     * earlier one. Unrecognized indexes are skipped by readUnknown, so input carrying extra fields
     * still decodes.
     */
    public static SignalPendingKeyExchange decode(ProtobufInputStream protoInputStream) {
        int sequence = 0;
        SignalIdentityPublicKey localBaseKey = null;
        SignalIdentityPrivateKey localBaseKeyPrivate = null;
        SignalIdentityPublicKey localRatchetKey = null;
        SignalIdentityPrivateKey localRatchetKeyPrivate = null;
        SignalIdentityPublicKey localIdentityKey = null;
        SignalIdentityPrivateKey localIdentityKeyPrivate = null;
        while (protoInputStream.readTag()) {
            var protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> sequence = protoInputStream.readInt32();
                // The read bytes go through ProtobufLazyMixin.ofBuffer before ofDirect, mirroring
                // the toValue step that encode applies before writing.
                case 2 -> localBaseKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 3 -> localBaseKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 4 -> localRatchetKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 5 -> localRatchetKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 6 -> localIdentityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                case 7 -> localIdentityKeyPrivate = SignalIdentityPrivateKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                default -> protoInputStream.readUnknown(false);
            }
        }
        return new SignalPendingKeyExchange(sequence, localBaseKey, localBaseKeyPrivate, localRatchetKey, localRatchetKeyPrivate, localIdentityKey, localIdentityKeyPrivate);
    }

    /**
     * Mirrors the streaming encode field for field and returns 0 for null. Each present field adds
     * a tag size plus a payload size. For example, a sequence of 5 costs a one-byte tag and a
     * one-byte varint, 2 bytes in all. A 10-byte key value adds a one-byte tag, a one-byte length
     * and its 10 bytes, 12 bytes in all.
     */
    public static int sizeOf(SignalPendingKeyExchange protoInputObject) {
        if (protoInputObject == null) return 0;
        int protoOutputSize = 0;
        var sequence = protoInputObject.sequence;
        // Counted unconditionally because encode always writes the sequence.
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(sequence);
        var localBaseKey = protoInputObject.localBaseKey;
        if (localBaseKey != null) {
            // The serialization and conversion run here and again in encode, so each key is
            // converted twice per byte-array encode. Both passes must produce the same length.
            var bytes = localBaseKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        var localBaseKeyPrivate = protoInputObject.localBaseKeyPrivate;
        if (localBaseKeyPrivate != null) {
            var bytes = localBaseKeyPrivate.toEncodedPoint();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        var localRatchetKey = protoInputObject.localRatchetKey;
        if (localRatchetKey != null) {
            var bytes = localRatchetKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        var localRatchetKeyPrivate = protoInputObject.localRatchetKeyPrivate;
        if (localRatchetKeyPrivate != null) {
            var bytes = localRatchetKeyPrivate.toEncodedPoint();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        var localIdentityKey = protoInputObject.localIdentityKey;
        if (localIdentityKey != null) {
            var bytes = localIdentityKey.toSerialized();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        var localIdentityKeyPrivate = protoInputObject.localIdentityKeyPrivate;
        if (localIdentityKeyPrivate != null) {
            var bytes = localIdentityKeyPrivate.toEncodedPoint();
            if (bytes != null) {
                var encoded = ProtobufLazyMixin.toValue(bytes);
                if (encoded != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(7, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(encoded);
                }
            }
        }
        return protoOutputSize;
    }
}
