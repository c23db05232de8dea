/*
 * HMAC over the app.digest.Sha1Digest engine, padding keys to 64-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacSha1 extends HmacEngine {

    public HmacSha1() {
        super(64);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Sha1Digest();
    }
}
