/*
 * Generates key pairs for the LANNORIX scheme over a prime field. initialize maps the key size to
 * a subgroup size and builds the domain parameters p, q and g at once, so it must run before
 * generateKeyPair. generateKeyPair then reads random, strength, p, q, g and params from the public
 * fields that initialize fills. Key generation hashes a random value mixed with a fixed seed text
 * into x mod q, derives y, and self-tests the pair by signing and verifying before returning it.
 * expandHash is the HAS-160 based stretcher used by both steps.
 */
package lannorix;

import approved.crypto.CryptoStatus;
import approved.crypto.Digest;
import approved.crypto.KeyPairEngine;
import approved.crypto.SignatureService;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import util.ByteArrays;
import util.HexEncoder;

public class LannorixKeyPairGenerator extends KeyPairEngine {

  /**
   * When true, intermediate values are printed in hex to standard output.
   */
  public boolean debug = false;

  public int keySize = 0;
  public int strength = 0;

  public SecureRandom random = null;
  public String seedText = null;
  public BigInteger modulus = null;

  /**
   * Counter value that produced q; a restart of generateParameters resets it.
   */
  public int counter = 0;
  /**
   * Seed bytes from which J and q were derived; kept after generation.
   */
  public byte[] seed = null;

  public BigInteger p = null;  // Prime number A.K.A. LANNORIX prime modulus p
  public BigInteger q = null;  // Prime factor A.K.A. LANNORIX subprime q
  public BigInteger g = null;  // A.K.A. LANNORIX generator g

  public BigInteger x = null;  // PrivateKey value x
  public BigInteger y = null;  // PublicKey value y

  public DomainParams params = null;            // Domain params
  public LannorixPrivateKey privateKey = null;  // PrivateKey
  public LannorixPublicKey publicKey = null;    // PublicKey


  @Override
  public void initialize(int keySize, SecureRandom random) {
    this.keySize = keySize;
    this.random = random;

    // Fixed text hashed into XSEED on every generateKeyPair call.
    seedText = "haenvi~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";

    // Only 1024 and 2048 are accepted, with a q size of 160 and 256 bits; any other size throws
    // before parameters are built.
    switch (keySize) {
      case 1024:
        strength = 160;
        break;
      case 2048:
        strength = 256;
        break;
      default:
        throw new IllegalArgumentException("keysize: invalid size (" + this.keySize + ")");
    }

    // Parameter search may retry and recurse many times, so this call dominates the cost of
    // initialize.
    generateParameters();
  }


  /* -----------------------------------------------------------------------+
							Java KeyPairGenerator Interface
	 +----------------------------------------------------------------------- */

  @Override
  public KeyPair generateKeyPair() {
    // strength/8 random bytes: 20 for 1024-bit keys, 32 for 2048.
    byte[] xDash = new byte[strength / 8];
    byte[] tmpValue;

    random.nextBytes(xDash);
    BigInteger XDASH = new BigInteger(1, xDash);

    tmpValue = seedText.getBytes();
    byte[] tmpSeed = tmpValue;
    tmpValue = expandHash(tmpSeed, strength);
    BigInteger XSEED = new BigInteger(1, tmpValue);
    if (debug) System.out.println("XXXX XSEED = " + HexEncoder.encode(XSEED.toByteArray()));

    // Sums are reduced mod 2^strength, e.g. 2^160, so XVAL fits in strength bits.
    modulus = BigInteger.valueOf(2).pow(strength);
    tmpValue = XDASH.add(XSEED).mod(modulus).toByteArray(); /* Calculate XVAL. */
    // toByteArray adds a zero sign byte when the top bit is set; it is dropped so only magnitude
    // bytes are hashed.
    if (tmpValue[0] == 0)
      tmpValue = ByteArrays.tail(tmpValue, 1);

    byte[] XVAL = tmpValue;

    x = new BigInteger(expandHash(XVAL, strength));

    // The signed BigInteger(byte[]) constructor can give a negative value; mod q maps it into 0 to
    // q-1.
    x = x.mod(q);  /* x must be modulo q */

    BigInteger xSeed = x.add(XSEED);
    xSeed = xSeed.mod(modulus);
    tmpValue = xSeed.toByteArray();
    if (tmpValue[0] == 0)
      tmpValue = ByteArrays.tail(tmpValue, 1);

    XVAL = tmpValue;

    // The sum is computed but not used afterwards.
    BigInteger XDASH_XSEED = XDASH.add(new BigInteger(1, expandHash(XVAL, strength)).mod(modulus));

    // y is g raised to the inverse of x mod q, not to x; modInverse throws ArithmeticException
    // when x is 0.
    BigInteger xInverse = x.modInverse(q);

    y = g.modPow(xInverse, p);
    if (debug) System.out.println("XXXX Y = " + HexEncoder.encode(y.toByteArray()));

    BigInteger mod512 = BigInteger.valueOf(2).pow(512);
    BigInteger Z = y.mod(mod512);

    if (debug) System.out.println("XXXX Z = " + HexEncoder.encode(Z.toByteArray()));


    privateKey = new LannorixPrivateKey(params, x);
    publicKey = new LannorixPublicKey(params, y);


    try {

      // The test message has at most xDash.length bits, that is 20 or 32 bits, not bytes.
      BigInteger nonce = new BigInteger(xDash.length, random);
      byte[] msg = nonce.toByteArray();

      SignatureService signer = SignatureService.getInstance("HAS160withKCDSA");
      signer.initSign(privateKey);
      signer.update(msg);
      byte[] sig = signer.sign();

      SignatureService verifier = SignatureService.getInstance("HAS160withKCDSA");
      verifier.initVerify(publicKey);
      verifier.update(msg);
      boolean res = verifier.verify(sig);


      CryptoStatus stat = CryptoStatus.getInstance();
      // checkKeyPair decides whether a failed test is fatal; a false return rejects the pair.
      if (stat.checkKeyPair(res) == false) {
        throw new RuntimeException("LANNORIX KeyPair doesn't work");
      }
    } catch (Exception e) {
      CryptoStatus stat = CryptoStatus.getInstance();
      if (stat.checkKeyPair(false) == false) {
        throw new RuntimeException("LANNORIX KeyPair doesn't work");
      }
    }

    return new KeyPair(this.publicKey, this.privateKey);
  }


  /**
   * Stretches input to length bits: block j is HAS-160 of input followed by byte j, and blocks are
   * written in reverse, the partial last block first. For length 256, xVal is 1, xPart 12 and
   * xMask 0, giving 12 bytes of H(input,1) then 20 bytes of H(input,0), 32 bytes in all.
   */
  public final byte[] expandHash(byte[] input, int length) {
    int xVal = length / 160;
    int xPart = (length % 160 + 7) / 8;
    // Unused high bits in the first output byte; for 860 bits, xMask is 4.
    int xMask = (8 - length % 8) % 8;

    byte[][] X = new byte[xVal + 1][];
    Digest digest = Digest.getInstance("HAS-160");

    for (int j = 0; j < xVal; j++) {
      digest.update(input);
      digest.updateByte((byte) j);
      X[j] = digest.finish();
    }

    digest.update(input);
    digest.updateByte((byte) xVal);
    X[xVal] = digest.finish();
    // Keeps the last xPart bytes; when xPart is 0 the block is empty and the output is exactly
    // xVal*20 bytes.
    X[xVal] = ByteArrays.tail(X[xVal], 20 - xPart);

    byte[] output = new byte[xVal * 20 + xPart];
    int offset = 0;

    for (int i = X.length; --i >= 0; ) {
      System.arraycopy(X[i], 0, output, offset, X[i].length);
      offset += X[i].length;
    }

    // >>> binds tighter than &, so this clears the top xMask bits, e.g. output[0] & 0x0F for xMask
    // 4.
    if (xMask > 0)
      output[0] = (byte) (output[0] & 0xFF >>> xMask);

    return output;
  }


  /* -----------------------------------------------------------------------+
                                                          Parameter Generator
     +----------------------------------------------------------------------- */

  /**
   * Computes the domain parameters p, q and g and stores them in params.
   */
  public void generateParameters() {
    int L = keySize;
    int N = strength;
    int maxCounter = (int) Math.pow(2, 24);
    int W;
    int offset;

    // W is the bit size asked of expandHash for J: 860 for 1024-bit keys, 1788 for 2048.
    W = L - N - 4;
    seed = new byte[N / 8];

    BigInteger Prime = null;

    while (true) {
      random.nextBytes(seed);

      if (debug) System.out.println("uLen : " + W);

      byte[] tmpSeed = expandHash(seed, W);
      if (debug) System.out.println("1. U = " + HexEncoder.encode(tmpSeed));

      byte[] j = new byte[tmpSeed.length];
      System.arraycopy(tmpSeed, 0, j, 0, tmpSeed.length);
      // Forces the first byte to the form 1000xxxx and the last byte odd, so J has exactly 8 bits
      // per byte, e.g. 864 bits from 108 bytes.
      j[0] = (byte)(j[0] | 0x80);
      j[0] = (byte)(j[0] & 0x8F);
      j[j.length - 1] = (byte)(j[j.length - 1] | 0x01);
      if (debug) System.out.println("2. J = " + HexEncoder.encode(j));

      Prime = new BigInteger(1, j);
      // Loops with fresh seeds until J passes a probable-prime test with certainty 80.
      boolean isPrime = Prime.isProbablePrime(80);
      if (debug) System.out.println("3. Prime = " + isPrime);

      if (isPrime == true) {
        break;
      }
    }


    counter = 0;
    label:
    {
      // Tries counters 1 to 2^24; each q hashes the seed followed by the counter as 4 big-endian
      // bytes.
      while (++counter <= maxCounter) {
        offset = 0;
        byte[] tmpSeed = new byte[seed.length + 4];
        System.arraycopy(seed, 0, tmpSeed, offset, seed.length);
        offset += seed.length;

	    		/* Calculate q (Prime factor) */
        tmpSeed[offset] = (byte) (counter >>> 24 & 0xFF);
        offset++;
        tmpSeed[offset] = (byte) (counter >>> 16 & 0xFF);
        offset++;
        tmpSeed[offset] = (byte) (counter >>> 8 & 0xFF);
        offset++;
        tmpSeed[offset] = (byte) (counter & 0xFF);
        offset++;

        byte[] q_value = expandHash(tmpSeed, N);

        // Top and low bits set: q has exactly N bits and is odd.
        q_value[0] |= 0x80;
        q_value[q_value.length - 1] |= 0x01;

        if (debug) System.out.println("4. U = " + HexEncoder.encode(q_value));

        q = new BigInteger(1, q_value);
        // Calculate p (prime number)
  	    	/* p = Prime X q X 2 + 1 */
        p = BigInteger.valueOf(2).multiply(Prime).multiply(q);
        p = p.add(BigInteger.ONE);
        // Candidates with p over keySize bits are skipped before the costlier primality tests.
        if (p.bitLength() > keySize) {
          if (debug) System.out.println("5. Psize = " + (p.bitLength() > keySize));
          continue;
        }

        if (q.isProbablePrime(80) != true) {
          if (debug) System.out.println("Q pass");
          continue;
        }

        if (p.isProbablePrime(80) != true) {
          if (debug) System.out.println("P pass");
          continue;
        }

        if (debug) System.out.println("6. Qvl = " + HexEncoder.encode(q.toByteArray()));
        if (debug) System.out.println("6. Pvl = " + HexEncoder.encode(p.toByteArray()));

        break label;
      }
      // Reached only when every counter fails; generation restarts with a new seed and J.
      generateParameters();
      return;
    }

    // Calculate g (Generator)
    byte[] tmpSeed = new byte[keySize / 8];
    random.nextBytes(tmpSeed);

    g = new BigInteger(1, tmpSeed);
    g = g.mod(p);
    // Raising to 2J gives g^q = h^(p-1) = 1 mod p, so g has order q or 1.
    g = g.modPow(Prime.multiply(BigInteger.valueOf(2)), p);

    if (debug) System.out.println("6. G = " + HexEncoder.encode(g.toByteArray()));

    // A g of 1 restarts the whole generation, including p and q.
    if (g.compareTo(BigInteger.ONE) == 0) {
      generateParameters();
      return;
    }

    // params is set only once p, q and g are final; earlier tries overwrite the fields.
    params = new DomainParams(p, q, g);
  }


}
