/*
 * Builds a key from another EncodableRsaKey through the superclass constructor and exposes its
 * encode result through toBytes; snapshot starts null.
 */
package crypto.rsa;

import crypto.keys.EncodableRsaKey;

public class CopyableBytes extends EncodableRsaKey {

    public CopyableBytes(EncodableRsaKey eRsa) throws CloneNotSupportedException {

        super(eRsa);
    }

    public EncodableRsaKey snapshot = null;

    public byte[] toBytes() throws CloneNotSupportedException {

        return encode();
    }

}
