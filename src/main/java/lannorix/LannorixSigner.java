/*
 * Holds one key and one message buffer at a time. Loading a key clears the buffer, and setTbsData
 * appends to it. sign and verify hash the buffer through messageHash, which empties it, so each
 * operation needs the message fed again. sign needs x; verify needs only y.
 */
package lannorix;

import app.x509.DsaSignature;
import approved.crypto.ApprovedRandom;
import approved.crypto.Digest;
import asn1.Asn1Integer;
import asn1.BitString;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import util.ByteArrays;

/**
 * KCDSA over HAS-160 ("kcdsa1WithHAS160") or SHA-1 ("kcdsa1WithSHA1"), for keys with
 * y = g^(x^-1 mod q) mod p. Z = y mod 2^512 as 64 bytes; H = h(Z || M); W = g^k mod p;
 * R = h(W); E = (R xor H) mod q; S = x(k - E) mod q. The signature is the DER of DsaSignature
 * with R as its BIT STRING and S as its INTEGER.
 */
public class LannorixSigner {

  public static final BigInteger MOD_512 = BigInteger.ONE.shiftLeft(512);

  public final String hashName;
  public BigInteger p, q, g, x, y;
  public ByteArrayOutputStream tbsData = new ByteArrayOutputStream();


  public LannorixSigner(String variant) {
    if (variant.equals("kcdsa1WithHAS160"))
      hashName = "HAS-160";
    else if (variant.equals("kcdsa1WithSHA1"))
      hashName = "SHA-1";
    else
      throw new IllegalArgumentException("variant is invalid: " + variant);
  }


  public void setPrivateKeyParams(byte[] p, byte[] q, byte[] g, byte[] x) {
    setDomain(p, q, g);
    this.x = new BigInteger(1, x);
    // modInverse throws ArithmeticException when x has no inverse mod q, for example when x = 0.
    this.y = this.g.modPow(this.x.modInverse(this.q), this.p);
  }


  public void setPublicKeyParams(byte[] p, byte[] q, byte[] g, byte[] y) {
    setDomain(p, q, g);
    this.x = null;
    this.y = new BigInteger(1, y);
  }


  public void setDomain(byte[] p, byte[] q, byte[] g) {
    this.p = new BigInteger(1, p);
    this.q = new BigInteger(1, q);
    this.g = new BigInteger(1, g);
    // Loading a new key drops any message bytes buffered for the old one.
    tbsData.reset();
  }


  /** Each call appends to the message. */
  public void setTbsData(byte[] data) {
    tbsData.writeBytes(data);
  }


  public byte[] hash(byte[] data) {
    return Digest.getInstance(hashName).digest(data);
  }


  /** H = h(Z || M); the message is used up. */
  public byte[] messageHash() {
    byte[] z = ByteArrays.fromBigInteger(y.mod(MOD_512), 64);
    byte[] h = hash(ByteArrays.concat(z, tbsData.toByteArray()));
    tbsData.reset();
    return h;
  }


  public byte[] witnessHash(BigInteger w) {
    // W is hashed at the byte length of p, for example 128 bytes for a 1024-bit p, so a small W
    // keeps its leading zeros.
    return hash(ByteArrays.fromBigInteger(w, (p.bitLength() + 7) / 8));
  }


  public BigInteger xorModQ(byte[] r, byte[] h) {
    // r and h must be the same length. sign gets this because both come from the same hash, and
    // verify checks it first.
    byte[] e = new byte[r.length];
    for (int i = 0; i < e.length; i++)
      e[i] = (byte) (r[i] ^ h[i]);
    return new BigInteger(1, e).mod(q);
  }


  public byte[] sign() {
    byte[] h = messageHash();
    ApprovedRandom random = ApprovedRandom.getInstance("LANNORIX-RNG-HAS160");
    // Eight extra random bytes keep the reduction mod q-1 close to uniform, and adding one maps k
    // into 1..q-1.
    byte[] kBytes = new byte[(q.bitLength() + 7) / 8 + 8];
    random.nextBytes(kBytes);
    BigInteger k = new BigInteger(1, kBytes).mod(q.subtract(BigInteger.ONE)).add(BigInteger.ONE);

    byte[] r = witnessHash(g.modPow(k, p));
    BigInteger e = xorModQ(r, h);
    // k - E may be negative, but BigInteger.mod still returns a value in 0..q-1.
    BigInteger s = x.multiply(k.subtract(e)).mod(q);

    DsaSignature signature = new DsaSignature("signature");
    signature.setRValue(new BitString("r", r));
    signature.setSValue(new Asn1Integer("s", s));
    return signature.getEncoded();
  }


  public boolean verify(byte[] sigBytes) {
    // The buffer is emptied before the signature is parsed, so even a rejected signature uses up
    // the message.
    byte[] h = messageHash();
    DsaSignature signature = new DsaSignature("signature");
    try {
      signature.decode(sigBytes);
    } catch (IllegalArgumentException e) {
      return false;
    }
    byte[] r = (byte[]) signature.getRValue().getValue();
    BigInteger s = (BigInteger) signature.getSValue().getValue();
    // Checks R's length and bounds S to 1..q-1 before any exponentiation.
    if (r.length != h.length || s.signum() <= 0 || s.compareTo(q) >= 0)
      return false;

    BigInteger e = xorModQ(r, h);
    // With y = g^(x^-1 mod q) and S = x(k - E), y^S g^E = g^(k - E) g^E = g^k, which is the
    // signer's W when g has order q.
    BigInteger w = y.modPow(s, p).multiply(g.modPow(e, p)).mod(p);
    return java.util.Arrays.equals(witnessHash(w), r);
  }
}
