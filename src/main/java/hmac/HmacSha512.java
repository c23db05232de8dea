/*
 * HMAC over the app.digest.Digest512 engine, padding keys to 128-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacSha512 extends HmacEngine {

    public HmacSha512() {
        super(128);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Digest512();
    }
}
