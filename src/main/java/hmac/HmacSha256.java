/*
 * HMAC over the app.digest.Sha256Digest engine, padding keys to 64-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacSha256 extends HmacEngine {

    public HmacSha256() {
        super(64);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Sha256Digest();
    }
}
