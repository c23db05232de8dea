/*
 * Binds Bouncy Castle's MD2Digest to BcDigest. The second constructor adopts an existing digest,
 * which clone uses to wrap a copy carrying the current state.
 */
package app.digest;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.MD2Digest;

/**
 * MD2 through Bouncy Castle's MD2Digest.
 */
public class Md2Digest extends BcDigest {

    public Md2Digest() {
        super(new MD2Digest());
    }

    public Md2Digest(ExtendedDigest digest) {
        super(digest);
    }

    @Override
    public Object clone() {
        return new Md2Digest(copyDigest());
    }
}
