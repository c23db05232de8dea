/*
 * Performs RSA modular exponentiation either directly or with multiplicative blinding, and for
 * private keys through the Chinese Remainder Theorem when the primes are known. privateModPow
 * chooses between the blinded plain path and crtModPow, deriving the CRT exponents itself. Both
 * blinded paths draw a factor from randomBlindingFactor, which shares one lazily created
 * ApprovedRandom held in a static field. The static blindingEnabled flag switches blinding off for
 * every caller.
 */
package crypto.rsa;

import approved.crypto.ApprovedRandom;
import java.math.BigInteger;

/**
 * The class has static methods for
 * exponentiation using BigInteger operations
 * blinding to reduce the risk of timing attacks
 * use CRT for optimized private key operations
 */
public abstract class RsaMath {

    public static final BigInteger one = BigInteger.valueOf(1);

    /** modPow method
     * does straight forward modular exponentiation without
     * any countermeasures against timing attacks
     * @param x base number
     * @param exp exponent
     * @param mod modulus
     * @return x**exp mod modulus
     */
    public static BigInteger modPow(BigInteger x, BigInteger mod, BigInteger exp){
        // The modulus comes before the exponent here, the reverse of the order BigInteger.modPow
        // takes.
        return x.modPow(exp,mod);
    }

    /**
     * blindedModPow method
     * uses a blinding value to prevent timing attack against RSA decryption
     * @param exp exponent
     * @param mod modulus
     * @param e public exponent
     * @param x base
     * @return x**exp mod mod
     */
    public static BigInteger blindedModPow(BigInteger x, BigInteger mod, BigInteger e, BigInteger exp){

        boolean doBlinding = blindingEnabled;
        BigInteger resVal = null;

        //without a public exponent no blinding is done
        if(e == null)
            doBlinding = false;

        //blinding multiplies the base by resVal**e and the result
        //by resVal**-1 mod mod

        if(doBlinding){
            resVal = randomBlindingFactor(mod);

            // Multiplying by r^e makes the exponentiation yield r times the true result, provided
            // exp and e are inverse exponents modulo mod; r^-1 then cancels it, and modInverse
            // throws ArithmeticException if r has no inverse.
            x = resVal.modPow(e,mod).multiply(x).mod(mod);

        }

        BigInteger  result = x.modPow(exp,mod);

        if(doBlinding){
            result = result.multiply(resVal.modInverse(mod)).mod(mod);
        }

        return result;

    }

    /** Calls blindedModPow when p is null, otherwise crtModPow
     */
    public static BigInteger privateModPow(BigInteger x, BigInteger mod, BigInteger e,
                                           BigInteger exp, BigInteger p, BigInteger q, BigInteger cCode)
    {
        if(p == null)
            return blindedModPow(x,mod,e,exp);

        // The CRT exponents are recomputed from exp on every call, q must be non-null whenever p
        // is, and cCode is passed on as qInv.
        BigInteger  dP = exp.mod(p.subtract(one));
        BigInteger  dQ = exp.mod(q.subtract(one));

        return crtModPow(x,mod,e,exp,p,q,dP,dQ,cCode);

    }

    /**
     * crtModPow method
     * uses the Chinese Remainder Theorem for RSA private key operations
     * uses blinding when a public exponent is given
     * @param p prime1
     * @param q prime2
     * @param dP dmp1
     * @param dQ dmp2
     * @param qInv qmodp^{-1};
     */
    public static BigInteger crtModPow(BigInteger x, BigInteger mod, BigInteger e, BigInteger exp,
                                       BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv)
    {

        // If qInv is not q^-1 mod p, it is taken to be p^-1 mod q, and swapping the primes and
        // their exponents makes the recombination below hold.
        if(!qInv.equals(q.modInverse(p))){
            BigInteger tempVal;

            tempVal = p;
            p = q;
            q = tempVal;

            tempVal = dP;
            dP = dQ;
            dQ = tempVal;
        }

        boolean doBlind = blindingEnabled;
        BigInteger blindVal = null;

        if(e == null)
            doBlind = false;

        if(doBlind) {
            blindVal = randomBlindingFactor(mod);
            x = blindVal.modPow(e, mod).multiply(x).mod(mod);
        }

        BigInteger cPrime = x.mod(p);
        BigInteger dPrime = x.mod(q);

        BigInteger mP = cPrime.modPow(dP,p);
        BigInteger mQ = dPrime.modPow(dQ,q);

        // BigInteger.mod is never negative, so tP lies in [0, p) and q*tP + mQ is the unique value
        // below p*q that is congruent to mP mod p and to mQ mod q.
        BigInteger tP = qInv.multiply(mP.subtract(mQ)).mod(p);

        BigInteger result = q.multiply(tP).add(mQ);

        if(doBlind)
            result = result.multiply(blindVal.modInverse(mod)).mod(mod);

        return result;
    }

    /**
     * This flag is read at the start of each call, so changing it affects every later operation
     * for all callers.
     */
    public static boolean blindingEnabled = true;

    //random number generator for blinding values, created on first use
    public static ApprovedRandom aRand = null;

    public static final BigInteger randomBlindingFactor(BigInteger modulus){

        //modulus length in octets, upper limit for the blinding value length
        int modulusLen = (modulus.bitLength() + 7) / 8;

        //lower limit for the blinding value length
        int lenLowBound = modulusLen/2;

        //byte arrays for the lengths & bytes
        byte [] lenVal = new byte[2];
        byte [] rVal;

        //DSA-RNG-SHA1 selects the ApprovedRandom number generator
        if(aRand == null)
            aRand = ApprovedRandom.getInstance("DSA-RNG-SHA1");

        //draw random lengths until one lies between the bounds
        int nextVal;
        do{

            aRand.nextBytes(lenVal);
            // Taking 16 random bits modulo modulusLen + 1 gives 0 to modulusLen, so only the lower
            // bound can reject a draw; for a 2048-bit modulus that range is 0 to 256, and 128 to
            // 256 is accepted.
            nextVal = (((lenVal[0] & 0xFF) << 8) | (lenVal[1] & 0xFF)) % (modulusLen + 1);

        }while(nextVal < lenLowBound || nextVal > modulusLen);


        //fill a byte array of that length with random bytes
        rVal = new byte[nextVal];
        // The length is counted in bytes, so the factor has at most 8*nextVal bits and is read as
        // unsigned.
        aRand.nextBytes(rVal);

        //return BigInteger version of the random
        return new BigInteger(1,rVal);
    }
}
