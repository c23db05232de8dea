/*
 * Computes H((K xor opad) || H((K xor ipad) || m)). init builds both pads and primes the shared
 * digest with the inner pad, and update feeds message bytes into it. doFinal ends the inner hash,
 * runs a fresh outer digest and re-primes the inner one. init must therefore come before any
 * update or doFinal.
 */
package hmac;

import approved.crypto.DigestEngine;
import approved.crypto.MacEngine;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * HMAC (RFC 2104) over a DigestEngine; each subclass names its digest and block size.
 */
public abstract class HmacEngine extends MacEngine {

    public final int blockSize;
    public byte[] innerPad;
    public byte[] outerPad;
    public DigestEngine digest;

    public HmacEngine(int blockSize) {
        this.blockSize = blockSize;
    }

    /** A fresh engine of this HMAC's digest. */
    public abstract DigestEngine newDigest();

    @Override
    public void init(Key key, AlgorithmParameterSpec paramSpec) throws InvalidKeyException {
        byte[] k = key.getEncoded();
        if (k == null) {
            throw new InvalidKeyException("key has no encoding");
        }
        digest = newDigest();
        // A key longer than the block is replaced by its digest; shorter keys are zero-padded by
        // the loop, so a 20-byte key under a 64-byte block gets 44 zero bytes.
        if (k.length > blockSize) {
            digest.updateBytes(k, 0, k.length);
            k = digest.doFinal();
        }
        innerPad = new byte[blockSize];
        outerPad = new byte[blockSize];
        for (int i = 0; i < blockSize; i++) {
            byte b = i < k.length ? k[i] : 0;
            innerPad[i] = (byte) (b ^ 0x36);
            outerPad[i] = (byte) (b ^ 0x5C);
        }
        digest.updateBytes(innerPad, 0, blockSize);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        digest.updateBytes(input, offset, length);
    }

    @Override
    public byte[] doFinal() {
        byte[] inner = digest.doFinal();
        DigestEngine outer = newDigest();
        outer.updateBytes(outerPad, 0, blockSize);
        outer.updateBytes(inner, 0, inner.length);
        // ready for the next message under the same key
        digest.updateBytes(innerPad, 0, blockSize);
        return outer.doFinal();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        HmacEngine copy;
        try {
            // Needs a no-argument constructor that reflection can reach, which every shown
            // subclass has.
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CloneNotSupportedException(e.toString());
        }
        // The pads are shared by reference; init gives an engine new arrays, so a later init on
        // one engine leaves the other's pads alone.
        copy.innerPad = innerPad;
        copy.outerPad = outerPad;
        if (digest != null) {
            // The digest is cloned so the copy carries on from the same partly fed message.
            copy.digest = (DigestEngine) digest.clone();
        }
        return copy;
    }
}
