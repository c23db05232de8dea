/*
 * HMAC over the app.digest.Digest160 engine, padding keys to 64-byte blocks.
 */
package hmac;

import approved.crypto.DigestEngine;

public class HmacHas160 extends HmacEngine {

    public HmacHas160() {
        super(64);
    }

    @Override
    public DigestEngine newDigest() {
        return new app.digest.Digest160();
    }
}
