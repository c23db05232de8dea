/*
 * Binds Bouncy Castle's SHA1Digest to BcDigest. clone passes a copy of the running digest to the
 * second constructor, so both objects continue from the same point.
 */
package app.digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.SHA1Digest;

/**
 * SHA1 through Bouncy Castle's SHA1Digest.
 */
public class Sha1Digest extends BcDigest {

    public Sha1Digest() {
        super(new SHA1Digest());
    }

    public Sha1Digest(ExtendedDigest digest) {
        super(digest);
    }

    @Override
    public Object clone() {
        return new Sha1Digest(copyDigest());
    }
}
