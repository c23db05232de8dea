/*
 * Binds Bouncy Castle's MD4Digest to BcDigest. clone wraps a state-carrying copy of the digest
 * through the second constructor.
 */
package app.digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MD4 through Bouncy Castle's MD4Digest.
 */
public class Md4Digest extends BcDigest {

    public Md4Digest() {
        super(new MD4Digest());
    }

    public Md4Digest(ExtendedDigest digest) {
        super(digest);
    }

    @Override
    public Object clone() {
        return new Md4Digest(copyDigest());
    }
}
