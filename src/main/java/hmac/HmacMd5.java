/*
 * HMAC over the app.digest.Md5Digest engine, padding keys to 64-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacMd5 extends HmacEngine {

    public HmacMd5() {
        super(64);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Md5Digest();
    }
}
