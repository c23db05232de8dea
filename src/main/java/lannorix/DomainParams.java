/*
 * Holds p, q and g exactly as given, with no checks, so nulls or mismatched values pass straight
 * through.
 */
package lannorix;

import java.math.BigInteger;

/**
 * The KCDSA domain parameters: prime modulus p, subprime q and generator g.
 */
public class DomainParams {

  public final BigInteger p;

  public final BigInteger q;

  public final BigInteger g;


  public DomainParams(BigInteger p, BigInteger q, BigInteger g) {
    this.p = p;
    this.q = q;
    this.g = g;
  }


  public BigInteger getP() { return p; }


  public BigInteger getQ() { return q; }


  public BigInteger getG() { return g; }
}
