/*
 * Binds Bouncy Castle's MD5Digest to BcDigest. The ExtendedDigest constructor lets clone wrap a
 * copy holding the bytes absorbed so far.
 */
package app.digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * MD5 through Bouncy Castle's MD5Digest.
 */
public class Md5Digest extends BcDigest {

    public Md5Digest() {
        super(new MD5Digest());
    }

    public Md5Digest(ExtendedDigest digest) {
        super(digest);
    }

    @Override
    public Object clone() {
        return new Md5Digest(copyDigest());
    }
}
