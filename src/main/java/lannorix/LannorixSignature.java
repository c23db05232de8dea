/*
 * Bridges the engine framework's key and byte interfaces to LannorixSigner. Keys are cast to the
 * LANNORIX types and their values are passed on as two's-complement byte arrays. The signer must
 * be set up by initSign or initVerify before data is fed and sign or verify is called.
 */
package lannorix;

import approved.crypto.SignatureEngine;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * Adapts LannorixSigner to SignatureEngine; params keeps the domain parameters of the key last passed
 * to initSign or initVerify.
 */
public class LannorixSignature extends SignatureEngine {

  public DomainParams params = null; // Domain params
  public LannorixSigner engine = null; // Concrete LANNORIX Signature Engine


  public LannorixSignature(String variant) {
    engine = new LannorixSigner(variant);
  }

  @Override
  public void initSign(PrivateKey privateKey) {
    // Any other PrivateKey type fails here with ClassCastException.
    LannorixPrivateKey key = (LannorixPrivateKey) privateKey;
    BigInteger privateValue = key.getPrivateValue();
    params = key.getDomainParams();

    // toByteArray may add a leading zero sign byte, so a value can be one byte longer than its
    // magnitude.
    byte[] x = privateValue.toByteArray();
    byte[] p = params.getP().toByteArray();
    byte[] q = params.getQ().toByteArray();
    byte[] g = params.getG().toByteArray();
    engine.setPrivateKeyParams(p, q, g, x);
  }


  @Override
  public void initVerify(PublicKey publicKey) {
    LannorixPublicKey key = (LannorixPublicKey) publicKey;

    BigInteger publicValue = key.getPublicValue();
    this.params = key.getParams();

    byte[] y = publicValue.toByteArray();
    byte[] p = this.params.getP().toByteArray();
    byte[] q = this.params.getQ().toByteArray();
    byte[] g = this.params.getG().toByteArray();
    engine.setPublicKeyParams(p, q, g, y);
  }


  @Override
  public void updateRange(byte[] input, int offset, int length) throws SignatureException {
    // Arrays.copyOfRange zero-pads when offset+length passes the array end and throws on a bad
    // offset or negative length; those errors and signer errors all surface as SignatureException
    // carrying only the message.
    try { engine.setTbsData(Arrays.copyOfRange(input, offset, offset + length)); }
    catch (Exception e) { throw new SignatureException("update failed : " + e.getMessage()); }
  }


  @Override
  public byte[] sign() { return engine.sign(); }


  @Override
  public boolean verify(byte[] sigBytes) { return engine.verify(sigBytes); }


}
