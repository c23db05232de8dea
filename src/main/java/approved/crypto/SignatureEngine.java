/*
 * Abstract signing engine driven by SignatureService: initialize with a private key to sign or a
 * public key to verify, feed data in ranges, then sign or verify.
 */
package approved.crypto;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public abstract class SignatureEngine
{
    public abstract void initSign(PrivateKey privateKey) throws InvalidKeyException;
    public abstract void initVerify(PublicKey publicKey) throws InvalidKeyException;
    public abstract void updateRange(byte[] b, int offset, int len) throws SignatureException;
    public abstract byte[] sign() throws SignatureException;
    public abstract boolean verify(byte[] b) throws SignatureException;
}
