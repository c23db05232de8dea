/*
 * Adapts a Bouncy Castle ExtendedDigest to DigestEngine by passing every update, finish and reset
 * straight to it. Subclasses choose the digest and use copyDigest when they clone.
 */
package app.digest;

import approved.crypto.DigestEngine;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.util.Memoable;

/**
 * DigestEngine handing on to a Bouncy Castle digest; a clone copies the digest's state.
 */
public abstract class BcDigest extends DigestEngine {

    public final ExtendedDigest digest;

    public BcDigest(ExtendedDigest digest) {
        this.digest = digest;
    }

    public ExtendedDigest copyDigest() {
        // The cast requires the wrapped digest to also implement Memoable. The copy carries the
        // bytes absorbed so far, so a clone taken mid-message finishes with the same result.
        return (ExtendedDigest) ((Memoable) digest).copy();
    }

    @Override
    public void updateByte(byte b) {
        digest.update(b);
    }

    @Override
    public void updateBytes(byte[] in, int ofs, int len) {
        digest.update(in, ofs, len);
    }

    @Override
    public byte[] doFinal() {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    @Override
    public void reset() {
        digest.reset();
    }
}
