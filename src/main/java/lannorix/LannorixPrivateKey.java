/*
 * A PrivateKey that pairs domain parameters with x. The encoding wraps only x, in a TaggedObject
 * named "lannorixPriv", so the parameters must travel separately.
 */
package lannorix;

import app.x509.TaggedObject;
import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * Pairs the domain parameters with the private value x.
 */
public final class LannorixPrivateKey implements PrivateKey {

  /**
   * These fields are public and can be reassigned. getEncoded reads privateValue at call time, so
   * later changes show up in the encoding.
   */
  public DomainParams params;

  public BigInteger privateValue;


  public LannorixPrivateKey(DomainParams params, BigInteger privateValue) {
    this.params = params;
    this.privateValue = privateValue;
  }


  public DomainParams getDomainParams() { return this.params; }


  public BigInteger getPrivateValue() { return this.privateValue; }


  @Override
  public String getAlgorithm() { return "LANNORIX"; }


  @Override
  public byte[] getEncoded() {
    // Only the private value is encoded, as LannorixPublicKey encodes its value.
    return new TaggedObject("lannorixPriv", this.privateValue).getEncoded();
  }


  @Override
  public String getFormat() { return "LANNORIX"; }


}
