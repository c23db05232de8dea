/*
 * HMAC over the app.digest.Md2Digest engine, padding keys to 16-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacMd2 extends HmacEngine {

    public HmacMd2() {
        super(16);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Md2Digest();
    }
}
