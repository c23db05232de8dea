/*
 * HMAC over the app.digest.Md4Digest engine, padding keys to 64-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacMd4 extends HmacEngine {

    public HmacMd4() {
        super(64);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Md4Digest();
    }
}
