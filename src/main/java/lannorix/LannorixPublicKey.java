/*
 * Holds the domain parameters and public value y of a LANNORIX key and reports LANNORIX as both
 * its algorithm and its format.
 */
package lannorix;

import app.x509.TaggedObject;
import java.math.BigInteger;
import java.security.PublicKey;

public final class LannorixPublicKey implements PublicKey {

  public DomainParams params = null;

  public BigInteger publicValue = null;


  public LannorixPublicKey(DomainParams params, BigInteger publicValue) {
    this.params = params;
    this.publicValue = publicValue;
  }


  public DomainParams getParams() { return this.params; }


  public BigInteger getPublicValue() { return this.publicValue; }


  @Override
  public String getAlgorithm() { return "LANNORIX"; }


  @Override
  public byte[] getEncoded() {
    // Only the public value is encoded, under the tag lannorixPub; the domain parameters are left
    // out.
    TaggedObject to = new TaggedObject("lannorixPub", this.publicValue);
    return to.getEncoded();
  }


  @Override
  public String getFormat() { return "LANNORIX"; }


}
