/*
 * HMAC over the app.digest.Digest384 engine, padding keys to 128-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacSha384 extends HmacEngine {

    public HmacSha384() {
        super(128);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Digest384();
    }
}
