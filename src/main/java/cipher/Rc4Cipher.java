/*
 * RC4 stream cipher behind the CipherEngine interface. init keys a Bouncy Castle RC4Engine for one
 * direction, update runs bytes through the keystream, and doFinal does the same and then resets
 * the engine. Mode and padding are only checked, never stored, because this stream cipher takes
 * neither.
 */
package cipher;

import approved.crypto.CipherEngine;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 stream cipher through Bouncy Castle's RC4Engine; it takes no mode and no padding.
 */
public class Rc4Cipher extends CipherEngine {

    public final RC4Engine engine = new RC4Engine();
    /**
     * Set only by a successful init; update refuses to run before that.
     */
    public boolean initialized;

    @Override
    public void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        byte[] rawKey = key == null ? null : key.getEncoded();
        if (rawKey == null) {
            throw new InvalidKeyException("RC4: key missing");
        }
        try {
            // Every opmode other than ENCRYPT_MODE keys for decryption; for RC4 both directions
            // XOR with the same keystream.
            engine.init(opmode == Cipher.ENCRYPT_MODE, new KeyParameter(rawKey));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException("RC4: " + e.getMessage());
        }
        initialized = true;
    }

    @Override
    public void initWithParams(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
            throws InvalidKeyException {
        // The parameter spec is ignored; RC4 takes no IV.
        init(opmode, key, random);
    }

    @Override
    public void setMode(String mode) throws NoSuchAlgorithmException {
        // NONE and ECB are both accepted as meaning no mode.
        if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE")) {
            throw new NoSuchAlgorithmException("RC4 takes no mode: " + mode);
        }
    }

    @Override
    public void setPadding(String padding) throws NoSuchPaddingException {
        if (!padding.equalsIgnoreCase("NoPadding")) {
            throw new NoSuchPaddingException("RC4 takes no padding: " + padding);
        }
    }

    @Override
    public byte[] update(byte[] input, int offset, int length) {
        if (!initialized) {
            throw new IllegalArgumentException("object not initialized");
        }
        // Output is always exactly as long as the input, with nothing buffered.
        byte[] out = new byte[length];
        engine.processBytes(input, offset, length, out, 0);
        return out;
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) {
        byte[] out = update(input, offset, length);
        // Reset returns the keystream to the start for the same key, so the next message begins
        // afresh.
        engine.reset();
        return out;
    }

    @Override
    public byte[] wrap(Key key) {
        // Goes through update, so the keystream continues from wherever earlier calls left it.
        byte[] bytes = key.getEncoded();
        return update(bytes, 0, bytes.length);
    }
}
