/*
 * Creates two fresh X25519 identity key pairs and assembles a single-chain session record from
 * them. It encodes the record, decodes that output and encodes it again, then prints the size and
 * whether both encodings match byte for byte. It then builds a generation-1 consistency commitment
 * over both public keys, has alice's pair sign it and prints the encoded size of the message.
 */
import com.github.tallanex.libsignal.devices.SignalDeviceConsistencyCommitment;
import com.github.tallanex.libsignal.key.SignalIdentityKeyPair;
import com.github.tallanex.libsignal.key.SignalIdentityPrivateKey;
import com.github.tallanex.libsignal.key.SignalIdentityPublicKey;
import com.github.tallanex.libsignal.protocol.SignalDeviceConsistencyMessageBuilder;
import com.github.tallanex.libsignal.protocol.SignalDeviceConsistencyMessageSpec;
import com.github.tallanex.libsignal.ratchet.SignalChainKeyBuilder;
import com.github.tallanex.libsignal.ratchet.SignalMessageKeyBuilder;
import com.github.tallanex.libsignal.state.SignalSessionChain;
import com.github.tallanex.libsignal.state.SignalSessionChainBuilder;
import com.github.tallanex.libsignal.state.SignalSessionRecordBuilder;
import com.github.tallanex.libsignal.state.SignalSessionRecordSpec;
import com.github.tallanex.libsignal.state.SignalSessionStateBuilder;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.XECPrivateKey;
import java.security.interfaces.XECPublicKey;
import java.util.Arrays;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds a session record, encodes it, decodes it and encodes it again, then signs a device
 * consistency message for two identity keys.
 */
public class SessionRecordExample {
    public static void main(String[] args) throws GeneralSecurityException {
        var alice = newKeyPair();
        var bob = newKeyPair();

        // The chain builder takes the message keys as a ready list, so the key for counter 0 is
        // added before the chain is built.
        var messageKeys = new SignalSessionChain.MessageKeys();
        messageKeys.add(new SignalMessageKeyBuilder()
                .counter(0)
                .cipherKey(new SecretKeySpec(new byte[32], "AES"))
                .macKey(new SecretKeySpec(new byte[32], "HmacSHA256"))
                .iv(new IvParameterSpec(new byte[16]))
                .build());
        // Alice's identity pair doubles as the sender ratchet key, so the chain holds both its
        // public and its private half.
        var senderChain = new SignalSessionChainBuilder()
                .senderRatchetKey(alice.publicKey())
                .senderRatchetKeyPrivate(alice.privateKey())
                .chainKey(new SignalChainKeyBuilder().index(1).key(new SecretKeySpec(new byte[32], "HmacSHA256")).build())
                .messageKeys(messageKeys)
                .build();
        var sessionState = new SignalSessionStateBuilder()
                .sessionVersion(3)
                .localIdentityPublic(alice.publicKey())
                .remoteIdentityPublic(bob.publicKey())
                .senderChain(senderChain)
                .build();
        var record = new SignalSessionRecordBuilder().sessionState(sessionState).build();

        var encoded = SignalSessionRecordSpec.encode(record);
        // Encoding the decoded record again, instead of comparing record objects, checks that
        // decoding keeps every field the encoder writes; Arrays.equals compares contents, not
        // references.
        var reencoded = SignalSessionRecordSpec.encode(SignalSessionRecordSpec.decode(encoded));
        System.out.println("Session record: " + encoded.length + " bytes, same after a round trip: " + Arrays.equals(encoded, reencoded));

        // The commitment sorts the serialized keys before hashing, so listing bob first would give
        // the same digest.
        var commitment = new SignalDeviceConsistencyCommitment(1, List.of(alice.publicKey(), bob.publicKey()));
        // The builder gets the same inputs as the message constructor that signs the commitment
        // digest with the pair's private key.
        var message = new SignalDeviceConsistencyMessageBuilder().commitment(commitment).identityKeyPair(alice).build();
        System.out.println("Device consistency message: " + SignalDeviceConsistencyMessageSpec.encode(message).length + " bytes");
    }

    /**
     * Throws NoSuchAlgorithmException, which is a GeneralSecurityException, when no provider
     * offers X25519.
     */
    private static SignalIdentityKeyPair newKeyPair() throws GeneralSecurityException {
        var pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
        var u = ((XECPublicKey) pair.getPublic()).getU().toByteArray();
        var publicKey = new byte[32];
        // getU().toByteArray() is big-endian and may be 33 bytes with a leading sign byte, or
        // shorter than 32 bytes. The loop reverses it into the little-endian 32-byte form and
        // leaves any missing high bytes zero. For a 33-byte array, u[32] becomes publicKey[0] and
        // u[0] is never read.
        for (var i = 0; i < Math.min(u.length, 32); i++) {
            publicKey[i] = u[u.length - 1 - i];
        }
        // getScalar is empty when the provider cannot export the scalar, and orElseThrow then
        // throws NoSuchElementException.
        var privateKey = ((XECPrivateKey) pair.getPrivate()).getScalar().orElseThrow();
        return new SignalIdentityKeyPair(SignalIdentityPublicKey.ofDirect(publicKey), SignalIdentityPrivateKey.ofDirect(privateKey));
    }
}
