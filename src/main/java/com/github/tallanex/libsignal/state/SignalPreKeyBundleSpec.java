/*
 * Converts a SignalPreKeyBundle to and from protobuf bytes. The bundle has three integer ids, a
 * signed pre-key id, three public keys and a signature, under field numbers 1 to 8. Encoding to a
 * byte array first asks sizeOf for the total length, allocates that buffer, then streams every
 * field into it, so encode and sizeOf must stay in step field by field. The four integer fields
 * are written on every encode, even when zero, while key and signature fields are written only
 * when present. Decoding reads tags until the input ends and builds the bundle once at the end.
 */
package com.github.tallanex.libsignal.state;

import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;

import it.auties.protobuf.builtin.ProtobufLazyMixin;
import it.auties.protobuf.stream.ProtobufInputStream;
import it.auties.protobuf.stream.ProtobufOutputStream;

import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_LENGTH_DELIMITED;
import static it.auties.protobuf.model.ProtobufWireType.WIRE_TYPE_VAR_INT;

public class SignalPreKeyBundleSpec {
    /**
     * A null bundle returns null rather than an empty array, so callers can tell "no bundle" apart
     * from a bundle whose fields hold defaults.
     */
    public static byte[] encode(SignalPreKeyBundle protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        // The buffer is sized by sizeOf before any byte is written. If encode wrote a field that
        // sizeOf skipped, or the reverse, the output and its buffer would disagree in length.
        var stream = ProtobufOutputStream.toBytes(sizeOf(protoInputObject));
        encode(protoInputObject, stream);
        return stream.toOutput();
    }
    /**
     * This streaming form serves both the byte-array overload and any caller writing a bundle into
     * a larger stream. A null bundle writes nothing.
     */
    public static void encode(SignalPreKeyBundle protoInputObject, ProtobufOutputStream protoOutputStream) {
        if(protoInputObject == null) {
            return;
        }
        int registrationId = protoInputObject.registrationId;
        // Written as an unsigned varint with no zero or default check, so every encoded bundle
        // carries fields 1, 2, 3 and 5.
        protoOutputStream.writeUInt32(1, registrationId);
        int deviceId = protoInputObject.deviceId;
        protoOutputStream.writeUInt32(2, deviceId);
        int preKeyId = protoInputObject.preKeyId;
        protoOutputStream.writeUInt32(3, preKeyId);
        var preKeyPublic = protoInputObject.preKeyPublic;
        // A key is written only if the key object, its serialized bytes and the converted buffer
        // are all non-null. A null at any of these steps omits field 4 without raising an error.
        if(preKeyPublic != null) {
            byte[] preKeyPublicBytes = preKeyPublic.toSerialized();
            if(preKeyPublicBytes != null) {
                var preKeyPublicBuffer = ProtobufLazyMixin.toValue(preKeyPublicBytes);
                if(preKeyPublicBuffer != null) {
                    protoOutputStream.writeBytes(4, preKeyPublicBuffer);
                }
            }
        }
        int signedPreKeyId = protoInputObject.signedPreKeyId;
        protoOutputStream.writeUInt32(5, signedPreKeyId);
        var signedPreKeyPublic = protoInputObject.signedPreKeyPublic;
        if(signedPreKeyPublic != null) {
            byte[] signedPreKeyPublicBytes = signedPreKeyPublic.toSerialized();
            if(signedPreKeyPublicBytes != null) {
                var signedPreKeyPublicBuffer = ProtobufLazyMixin.toValue(signedPreKeyPublicBytes);
                if(signedPreKeyPublicBuffer != null) {
                    protoOutputStream.writeBytes(6, signedPreKeyPublicBuffer);
                }
            }
        }
        // The signature is already a byte array, so it skips the key serialization step but keeps
        // the same null checks as the key fields.
        byte[] signedPreKeySignature = protoInputObject.signedPreKeySignature;
        if(signedPreKeySignature != null) {
            var signedPreKeySignatureBuffer = ProtobufLazyMixin.toValue(signedPreKeySignature);
            if(signedPreKeySignatureBuffer != null) {
                protoOutputStream.writeBytes(7, signedPreKeySignatureBuffer);
            }
        }
        var identityKey = protoInputObject.identityKey;
        if(identityKey != null) {
            byte[] identityKeyBytes = identityKey.toSerialized();
            if(identityKeyBytes != null) {
                var identityKeyBuffer = ProtobufLazyMixin.toValue(identityKeyBytes);
                if(identityKeyBuffer != null) {
                    protoOutputStream.writeBytes(8, identityKeyBuffer);
                }
            }
        }
    }
    /**
     * Decodes the whole array from offset 0. A null array gives null rather than a bundle of
     * defaults.
     */
    public static SignalPreKeyBundle decode(byte[] protoInputObject) {
        if(protoInputObject == null) {
            return null;
        }
        return decode(ProtobufInputStream.fromBytes(protoInputObject, 0, protoInputObject.length));
    }
    /**
     * Every local starts at 0 or null, so a field absent from the input keeps that default in the
     * result. Each case overwrites its local, so a field repeated in the input keeps its last
     * value.
     */
    public static SignalPreKeyBundle decode(ProtobufInputStream protoInputStream) {
        int registrationId = 0;
        int deviceId = 0;
        int preKeyId = 0;
        SignalIdentityPublicKey preKeyPublic = null;
        int signedPreKeyId = 0;
        SignalIdentityPublicKey signedPreKeyPublic = null;
        byte[] signedPreKeySignature = null;
        SignalIdentityPublicKey identityKey = null;
        // readTag returns false at the end of input, which ends the loop. The field number of the
        // tag just read comes from index().
        while (protoInputStream.readTag()) {
            int protoFieldIndex = protoInputStream.index();
            switch (protoFieldIndex) {
                case 1 -> {
                    registrationId = protoInputStream.readInt32();
                }
                case 2 -> {
                    deviceId = protoInputStream.readInt32();
                }
                case 3 -> {
                    preKeyId = protoInputStream.readInt32();
                }
                case 4 -> {
                    // Each key field wraps the raw bytes with ProtobufLazyMixin.ofBuffer before
                    // SignalIdentityPublicKey.ofDirect builds the key. Fields 4, 6 and 8 all share
                    // this path.
                    preKeyPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 5 -> {
                    signedPreKeyId = protoInputStream.readInt32();
                }
                case 6 -> {
                    signedPreKeyPublic = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                case 7 -> {
                    signedPreKeySignature = ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes());
                }
                case 8 -> {
                    identityKey = SignalIdentityPublicKey.ofDirect(ProtobufLazyMixin.ofBuffer(protoInputStream.readBytes()));
                }
                default -> {
                    // Field numbers outside 1 to 8 are read and discarded rather than rejected, so
                    // input carrying extra fields still decodes.
                    protoInputStream.readUnknown(false);
                }
            }
        }
        // The bundle is built only after the input is exhausted, so the order of fields in the
        // input does not matter.
        return new SignalPreKeyBundle(registrationId, deviceId, preKeyId, preKeyPublic, signedPreKeyId, signedPreKeyPublic, signedPreKeySignature, identityKey);
    }
    /**
     * Applies the same per-field skip rules as encode to count the bytes encode will write. A null
     * bundle counts as 0, matching encode writing nothing.
     */
    public static int sizeOf(SignalPreKeyBundle protoInputObject) {
        if(protoInputObject == null) {
            return 0;
        }
        int protoOutputSize = 0;
        int registrationId = protoInputObject.registrationId;
        // Each varint field costs its tag plus the varint of its value. For field 1 the tag is one
        // byte, and a registrationId of 300 needs two varint bytes, so this field adds 3.
        protoOutputSize += ProtobufOutputStream.getFieldSize(1, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(registrationId);
        int deviceId = protoInputObject.deviceId;
        protoOutputSize += ProtobufOutputStream.getFieldSize(2, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(deviceId);
        int preKeyId = protoInputObject.preKeyId;
        protoOutputSize += ProtobufOutputStream.getFieldSize(3, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(preKeyId);
        var preKeyPublic = protoInputObject.preKeyPublic;
        if(preKeyPublic != null) {
            byte[] preKeyPublicBytes = preKeyPublic.toSerialized();
            if(preKeyPublicBytes != null) {
                var preKeyPublicBuffer = ProtobufLazyMixin.toValue(preKeyPublicBytes);
                if(preKeyPublicBuffer != null) {
                    // Length-delimited byte fields add only the tag and getBytesSize here. Nested
                    // messages elsewhere add their length prefix separately, so getBytesSize has
                    // to account for both the prefix and the payload that writeBytes emits.
                    protoOutputSize += ProtobufOutputStream.getFieldSize(4, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(preKeyPublicBuffer);
                }
            }
        }
        int signedPreKeyId = protoInputObject.signedPreKeyId;
        protoOutputSize += ProtobufOutputStream.getFieldSize(5, WIRE_TYPE_VAR_INT);
        protoOutputSize += ProtobufOutputStream.getVarIntSize(signedPreKeyId);
        var signedPreKeyPublic = protoInputObject.signedPreKeyPublic;
        if(signedPreKeyPublic != null) {
            byte[] signedPreKeyPublicBytes = signedPreKeyPublic.toSerialized();
            if(signedPreKeyPublicBytes != null) {
                var signedPreKeyPublicBuffer = ProtobufLazyMixin.toValue(signedPreKeyPublicBytes);
                if(signedPreKeyPublicBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(6, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(signedPreKeyPublicBuffer);
                }
            }
        }
        byte[] signedPreKeySignature = protoInputObject.signedPreKeySignature;
        if(signedPreKeySignature != null) {
            var signedPreKeySignatureBuffer = ProtobufLazyMixin.toValue(signedPreKeySignature);
            if(signedPreKeySignatureBuffer != null) {
                protoOutputSize += ProtobufOutputStream.getFieldSize(7, WIRE_TYPE_LENGTH_DELIMITED);
                protoOutputSize += ProtobufOutputStream.getBytesSize(signedPreKeySignatureBuffer);
            }
        }
        var identityKey = protoInputObject.identityKey;
        if(identityKey != null) {
            // toSerialized runs here and again in encode, so a byte-array encode serializes each
            // key twice. Both calls must yield the same bytes for the size to match.
            byte[] identityKeyBytes = identityKey.toSerialized();
            if(identityKeyBytes != null) {
                var identityKeyBuffer = ProtobufLazyMixin.toValue(identityKeyBytes);
                if(identityKeyBuffer != null) {
                    protoOutputSize += ProtobufOutputStream.getFieldSize(8, WIRE_TYPE_LENGTH_DELIMITED);
                    protoOutputSize += ProtobufOutputStream.getBytesSize(identityKeyBuffer);
                }
            }
        }
        return protoOutputSize;
    }
}
