/*
 * Runs each library entry point once on a fixed message and prints the result: a SHA-1 digest, a
 * SEED and an AES round trip under one random key and IV, an RSA key pair used to sign and verify,
 * password protection of the private key bytes, a key pair from the approved generator used with
 * HAS160withKCDSA, and a profile encrypted and decrypted through a Client. Each step prints its
 * output next to what came back or a true/false check, so a mismatch shows as false or as garbled
 * text.
 */
package example;

import app.crypto.CryptoUtils;
import approved.crypto.ApprovedKeyPairGenerator;
import approved.crypto.SignatureService;
import crypto.rsa.RsaPrivateCrtKeyImpl;
import crypto.rsa.RsaPublicKeyImpl;
import ids.client.IdsClientApi;

import java.security.KeyPair;
import java.util.HexFormat;

/**
 * The library's short example: each main entry point once, printing what came back.
 */
public class Example {

    /** The library's caller supplies the device description. */
    static class Client extends IdsClientApi {
        /**
         * A fixed string serves as the device description on every call.
         */
        public String _getAndroidDeviceInfo() {
            return "example-device";
        }
    }

    public static void main(String[] args) throws Exception {
        HexFormat hex = HexFormat.of();
        byte[] message = "hello, security".getBytes();
        System.out.println("SHA-1: " + hex.formatHex(CryptoUtils._sha1_digest(message)));

        // The same 16-byte key and IV serve both the SEED and the AES round trips below.
        byte[] key = CryptoUtils._prngNextBytes(16);
        byte[] iv = CryptoUtils._prngNextBytes(16);
        byte[] seed = CryptoUtils._seed_encrypt(key, iv, message, 0, message.length);
        System.out.println("SEED: " + hex.formatHex(seed) + " -> "
                + new String(CryptoUtils._seed_decrypt(key, iv, seed, 0, seed.length)));
        byte[] aes = CryptoUtils._aes_encrypt(key, iv, message, 0, message.length);
        System.out.println("AES: " + hex.formatHex(aes) + " -> "
                + new String(CryptoUtils._aes_decrypt(key, iv, aes, 0, aes.length)));

        // Index 0 holds the encoded public key and index 1 the encoded private key; each is
        // rebuilt into a key object here.
        Object[] pair = CryptoUtils.generateKeyPair();
        RsaPublicKeyImpl publicKey = new RsaPublicKeyImpl((byte[]) pair[0]);
        RsaPrivateCrtKeyImpl privateKey = new RsaPrivateCrtKeyImpl((byte[]) pair[1]);
        byte[] signature = CryptoUtils._sign(privateKey, message, 0, message.length);
        System.out.println("RSA " + publicKey.getModulus().bitLength() + "-bit SHA1withRSA verifies: "
                + CryptoUtils._verify(publicKey, message, 0, message.length, signature));

        // The private key's encoded bytes are protected under a password, and the first element of
        // _pbeDecrypt's result is compared with the original bytes.
        byte[] protectedKey = CryptoUtils._pbeEncrypt("password", (byte[]) pair[1]);
        byte[] recovered = (byte[]) CryptoUtils._pbeDecrypt("password", protectedKey)[0];
        System.out.println("PBE-protected private key (" + protectedKey.length + " bytes) recovered: "
                + java.util.Arrays.equals(recovered, (byte[]) pair[1]));

        // The generator is given a key size before generateKeyPair. Signing and verifying use
        // separate SignatureService instances, each set up with initSign or initVerify before
        // update.
        ApprovedKeyPairGenerator kpg = ApprovedKeyPairGenerator.getInstance("LANNORIX");
        kpg.initialize(1024);
        KeyPair kcdsa = kpg.generateKeyPair();
        SignatureService signer = SignatureService.getInstance("HAS160withKCDSA");
        signer.initSign(kcdsa.getPrivate());
        signer.update(message);
        byte[] kcdsaSignature = signer.sign();
        SignatureService verifier = SignatureService.getInstance("HAS160withKCDSA");
        verifier.initVerify(kcdsa.getPublic());
        verifier.update(message);
        System.out.println("HAS160withKCDSA verifies: " + verifier.verify(kcdsaSignature));

        Client client = new Client();
        // decryptProfile gets the same three leading arguments as encryptProfile, so the text
        // printed after the arrow can be compared with the input.
        byte[] profile = client.encryptProfile(1, 14, "example-app", "reader profile".getBytes());
        System.out.println("Profile: " + hex.formatHex(profile) + " -> "
                + new String(client.decryptProfile(1, 14, "example-app", profile)));
    }
}
