/*
 * Encrypts and decrypts data under a password, mainly DER-encoded private keys, and reads and
 * writes the DER wrappers that carry the salt, iteration count and algorithm. The encrypt path
 * looks up a digest and cipher by OID in algorithmTable, draws a random salt and derives key and
 * IV with one of three schemes: pbkdf2 for PBES2, pkcs12KeyIv for three listed OIDs, and
 * deriveKeyIv for the rest. buildEncrypted then wraps the ciphertext. The decrypt path runs
 * parseEncoded and parseParams to fill a PbeParams, and decrypt picks the scheme by the same OID
 * tests, deciphers, and checks that the plaintext is a DER SEQUENCE of consistent length. The
 * static table and tunables are shared by every instance; only the password bytes are per
 * instance.
 */
package pbe;

import pkcs5.Pbes2Params;
import pkcs5.PbeParameters;
import pkcs5.Pbkdf2Params;

import pkcs8.EncryptedPrivateKeyInfo;
import pkcs8.PrivateKeyInfo;

import pkcs7.ContentType;
import pkcs7.EncryptedContentInfo;
import pkcs7.EncryptedData;

import attributes.AttributeList;

import asn1.Asn1Identifier;
import asn1.Asn1Integer;
import asn1.Asn1Object;
import asn1.Asn1OctetString;
import asn1.BitString;

import app.x509.AlgorithmIdentifier;
import app.x509.AttributeSet;
import app.x509.ObjectIdentifier;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Hashtable;
import java.security.SecureRandom;
import java.util.Vector;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import approved.crypto.CipherService;
import approved.crypto.Digest;
import approved.crypto.MacService;

/**
 * Each instance holds only the password bytes; every derivation and encoding helper is static, so
 * one instance can serve any number of encrypt and decrypt calls.
 */
public class PbeCipher
{
    /**
     * Maps an OID string to a two-element String array of digest name and cipher transformation.
     * encrypt and decrypt read only the digest and the cipher name before the first slash; they
     * build their own transformation strings for the cipher.
     */
    public static Hashtable algorithmTable = new Hashtable();
    /**
     * OID used by encryptDefault; it must be a key of algorithmTable or encrypt rejects it.
     */
    public static String defaultOid = "1.2.410.200004.1.15";
    /**
     * Number of random salt bytes written by encrypt; static, so changing it affects every
     * instance's later encryptions but not decryption, which reads the salt from the data.
     */
    public static int saltLength    = 8;
    /**
     * Iteration count written into every new encryption; decrypt takes the count from the parsed
     * parameters, so changing this never breaks existing data.
     */
    public static int defaultIterations = 1024;
    /**
     * Password as raw bytes, fed unchanged to pbkdf2 and deriveKeyIv and widened to two bytes per
     * char by pkcs12KeyIv.
     */
    public byte[] password = null;

    // OID -> { digest algorithm, cipher transformation }
    static {
        // PBEwithSHA1andSeedCBC
        algorithmTable.put("1.2.410.200004.1.15", new String[] {"SHA-1","SEED/CBC/PKCS5Padding"});
        // PBES2-encryption-scheme(seed-CBC)
        algorithmTable.put("1.2.410.200004.1.4", new String[] {"SHA-1","SEED/CBC/PKCS5Padding"});
        algorithmTable.put("1.2.410.200004.1.4.2", new String[] {"SHA-1","SEED/CBC/PKCS5Padding"});
        algorithmTable.put("1.2.410.200004.1.4.2", new String[] {"SHA-1","SEED/CBC/PKCS4Padding"});

        algorithmTable.put("1.2.840.113549.1.12.1.3", new String[] {"SHA-1","TripleDES/CBC/PKCS5Padding"});
        algorithmTable.put("1.2.840.113549.1.12.1.6", new String[] {"SHA-1","RC2/CBC/PKCS5Padding"});
    }

    /**
     * Constructor
     * @param password the password string for encryption/decryption.
     */
    public PbeCipher(String password)
    {
        // A null password is rejected here, so encrypt and decrypt can use the password bytes
        // without checking.
        if(password == null)
            throw new IllegalArgumentException("Invalid password : "+password);

        // getBytes() uses the platform default charset, so non-ASCII passwords give different
        // bytes on differently configured platforms.
        this.password = password.getBytes();
    }


    /**
     * Integer ceiling of a/b for positive operands, e.g. ceilDiv(20,64)=(20+63)/64=1 and
     * ceilDiv(128,64)=191/64=2; b must not be zero.
     */
    public static int ceilDiv(int a, int b)
    {
        return (a+b-1)/b;
    }

    /**
     * Turns an encryption AlgorithmIdentifier plus the ciphertext into a PbeParams. It handles
     * three layouts: PBES2 (salt, count, optional key length and IV from nested structures), the
     * 1.2.410.200004.1.4 octet-string layout, and a plain salt and iteration-count sequence for
     * every other OID.
     */
    public static PbeParams parseParams(AlgorithmIdentifier alg, byte[] edata)
    {
        PbeParams params = new PbeParams();
        String oid = (String)(alg.getAlgorithm()).getValue();

        params.encryptedData = edata;
        // PBES2 nests a KDF AlgorithmIdentifier and an encryption-scheme AlgorithmIdentifier
        // inside the parameters; each nested parameter is held as encoded bytes and decoded
        // separately.
        if(oid.equals("1.2.840.113549.1.5.13")) {  // PBES2
            params.isPbes2 = true;
            // parse Pbes2Params
            Pbes2Params pbes2_params = new Pbes2Params("pbes2-params");
            byte[] tval = (byte[])((alg.getParameters()).getValue());
            pbes2_params.decode(tval);
            // parse PBKDF2 params
            AlgorithmIdentifier kdf = pbes2_params.getKeyDerivationFunc();
            params.kdfAlgorithm = (String)(kdf.getAlgorithm()).getValue();
            if(!params.kdfAlgorithm.equals("1.2.840.113549.1.5.12"))
                throw new IllegalArgumentException("unsupported pbkdf alg : "+params.kdfAlgorithm);
            Pbkdf2Params pbkdf2_params = new Pbkdf2Params("pbkdf2-params");
            byte[] tbytes = (byte[])((kdf.getParameters()).getValue());
            pbkdf2_params.decode(tbytes);
            params.salt = (byte[])((pbkdf2_params.getSalt()).getValue());
            params.iterations = ((BigInteger)((pbkdf2_params.getIterationCount()).getValue())).intValue();
            // The key length is optional in PBKDF2 params; when absent, keyLength is left
            // untouched and decrypt falls back to a per-cipher default.
            Asn1Integer key_length = pbkdf2_params.getKeyLength();
            if(key_length.getValue() != null)
                params.keyLength = ((BigInteger)   key_length.getValue()).intValue();
            AlgorithmIdentifier prf = pbkdf2_params.getPrf();
            // An absent PRF means the default HMAC-SHA1; any explicit PRF other than that OID is
            // rejected because pbkdf2 only does HMAC-SHA1.
            if((prf.getAlgorithm()).getValue() == null)
                params.prfAlgorithm = "1.2.840.113549.2.7";  // digestSHA1[hmacWithSHA1]
            else {
                params.prfAlgorithm = (String)(prf.getAlgorithm()).getValue();
                if(!params.prfAlgorithm.equals("1.2.840.113549.2.7"))  // support only SHA-1 !!
                    throw new IllegalArgumentException("unsupported prf alg : "+params.prfAlgorithm);
            }
            // parse PBES2 encryptionScheme : seed-CBC["1.2.410.200004.1.4"]
            AlgorithmIdentifier enc_scheme_algorithm = pbes2_params.getEncryptionScheme();
            params.encAlgorithm = (String)(enc_scheme_algorithm.getAlgorithm()).getValue();
            // An IV is read only for this scheme OID; for other schemes params.iv stays unset and
            // decrypt then rejects the PBES2 data.
            if((params.encAlgorithm).equals("1.2.410.200004.1.4")) {
                Asn1OctetString seed_cbc_param = new Asn1OctetString("cbc-params");
                seed_cbc_param.decode((byte[])((enc_scheme_algorithm.getParameters()).getValue()));
                params.iv = (byte[])(seed_cbc_param.getValue());
            }

        } else {  // PBEwithSHA1andSeedCBC or pbewithsha1andSeedCBC
            if(oid.equals("1.2.410.200004.1.4")) { // in case of pbewithsha1andSeedCBC
                params.trueIv = true;    // in fact, we use true-IV.

                // there's no iv parameter in pbewithsha1andSeedCBC.
                params.encAlgorithm = oid;
                // The parameter is one octet string: bytes 0-1 skipped, bytes 2-9 the salt, bytes
                // 10-11 skipped, and the rest a big-endian signed iteration count. A 14-byte value
                // gives a 2-byte count read from offset 12.
                Asn1OctetString asno = new Asn1OctetString("salt-c-params");
                asno.decode((byte[])((alg.getParameters()).getValue()));
                byte[]   saltWithCounter = (byte[])(asno.getValue());
                byte[] _salt = new byte[8];
                params.salt = _salt;
                System.arraycopy(saltWithCounter, 2, _salt, 0, _salt.length);
                // An octet string shorter than 12 bytes gives a negative array size, and exactly
                // 12 bytes gives an empty count, which BigInteger rejects with
                // NumberFormatException.
                int iterations_len = saltWithCounter.length - _salt.length - 4;
                byte[]     _iterations = new byte[iterations_len];
                System.arraycopy(saltWithCounter, 4+_salt.length, _iterations, 0, _iterations.length);
                params.iterations = new BigInteger(_iterations).intValue();
            }
            else {  // PBEwithSHA1andSeedCBC
                // Every other OID is assumed to carry a sequence of salt and iteration count;
                // whether the OID is supported is checked later by decrypt, not here.
                params.encAlgorithm = oid;
                PbeParameters pbe_params = new PbeParameters("pbe-params");
                pbe_params.decode((byte[])((alg.getParameters()).getValue()));
                params.salt  = (byte[])(  ((pbe_params.getSalt()).getValue()));
                params.iterations = ((BigInteger)((pbe_params.getIterationCount()).getValue())).intValue();
            }
        }
        return params;
    }

    public static void fill(byte a[], byte b)
    {
        for(int i=0; i<a.length; i++)
            a[i] = b;
    }

    public static byte[] pkcs12Derive(String algorithm,
                                       int iterations,           byte[] diver,
                                       byte[] saltAndPassword,
                                       int cnt_A_blocks,         int cnt_B_blocks,
                                       int key_len_1,
                                       int digest_algorithm_len, int B)
    {
        int x, y, i;
        int diver_len = diver.length;
        int password_len = saltAndPassword.length;
        byte[] I = new byte[password_len];
        for(x=0; x<password_len; x++) I[x] = saltAndPassword[x];

        // 'D'+'I' : consists of concatenated blocks, each one has (B+password_len)-length
        byte[][] DI=new byte[cnt_A_blocks+1][];  // Ai (0,1,2,...)
        for(i=1; i<=cnt_A_blocks; i++) { // for each block in DI.
            DI[i] = new byte[diver_len+password_len];
            System.arraycopy(diver, 0, DI[i], 0, diver_len);
            System.arraycopy(I, 0, DI[i], diver_len, password_len);

            // DI[0] is never filled; blocks are indexed from 1 so the copy-out below can use (i-1)
            // offsets.
            DI[i] = hashIterated(algorithm, DI[i], iterations);

            // 'B' consists of concatenated copies of Ai, each one has digest_algorithm_len-length
            byte[] B_ = new byte[B];
            // Repeats Ai to fill B bytes; with B=64 and a 20-byte digest the loop copies at
            // offsets 0, 20 and 40, and the tail copy puts the first 4 bytes at offset 60.
            for(x=0; x<(B_.length-1)/digest_algorithm_len; x++) {
                System.arraycopy(DI[i],0, B_,x*digest_algorithm_len,digest_algorithm_len);
            }
            System.arraycopy(DI[i],0, B_,x*digest_algorithm_len,B_.length-x*digest_algorithm_len);

            // Ij = (Ij + B + 1) mod 2^(8*B) for each block j of I
            int[] tint = new int[2];
            tint[0] = cnt_B_blocks; tint[1] = B;
            byte[][] Ij = (byte[][])Array.newInstance(byte.class, tint);
            for(x=0; x<cnt_B_blocks; x++) {
                System.arraycopy(I, x*B, Ij[x], 0, B);
                BigInteger IP = new BigInteger(1, Ij[x]);
                BigInteger BP = new BigInteger(1, B_);
                IP = IP.add(BP);
                IP = IP.add(BigInteger.ONE);
                // toByteArray may add a leading sign byte or carry a byte past B; keeping only the
                // last B bytes drops the overflow (mod 2^(8B)), while a shorter result is
                // right-aligned into the zeroed block.
                byte[] tbs = IP.toByteArray();
                y = tbs.length;
                fill(Ij[x], (byte)0x00);
                if(y > B)
                    System.arraycopy(tbs,(y-B), Ij[x], 0, B);
                else
                    System.arraycopy(tbs, 0, Ij[x], (B-y), y);
                System.arraycopy(Ij[x], 0, I, x*B, B);
            }
        }

        // Whole digests of blocks 1..n-1 are copied, then the last block is cut to fit. For a
        // 24-byte key with SHA-1: DI[1] fills 0..19, and 4 bytes of DI[2] fill 20..23.
        byte[] ret = new byte[key_len_1];
        for(i=1; i<cnt_A_blocks; i++)
            System.arraycopy(DI[i], 0, ret, (i-1)*digest_algorithm_len, digest_algorithm_len);
        System.arraycopy(DI[cnt_A_blocks], 0, ret, (cnt_A_blocks-1)*digest_algorithm_len, key_len_1-(cnt_A_blocks-1)*digest_algorithm_len);

        return ret;
    }

    /**
     * A single hash round, used by deriveKeyIv to rehash the leftover bytes into an IV.
     */
    public static byte[] digest(String algorithm, byte[] target)
    {
        return hashIterated(algorithm, target, 1);
    }


    /**
     * With iterations 0 the input array itself is returned, not a copy, and a negative count
     * returns null.
     */
    public static byte[] hashIterated(String algorithm, byte[] target, int iterations)
    {
        if(iterations < 0)
            return null;
        else if(iterations == 0)
            return target;
        else {
            byte[] ret;
            Digest md = Digest.getInstance(algorithm);
            ret = md.digest(target);
            // Each further round hashes the previous round's output, so iterations=3 digests
            // target once and then rehashes the result twice.
            for(int i=1; i<iterations; i++) {
                md.update(ret);
                ret = md.finish();
            }
            return ret;
        }
    }

    /**
     * Any provider or key failure is rethrown as IllegalArgumentException; callers see no checked
     * exceptions.
     */
    public static byte[] hmac(String algorithm, byte[] key, byte[] message)
    {
        byte[] hash = null;

        try {
            MacService mac = MacService.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            hash = mac.doFinal(message);
        }
        catch (Exception ex){
            throw new IllegalArgumentException("illegal algorithm : "+ex);
        }

        return hash;

    }

    /**
     * Wraps ciphertext for output. file_format 0 returns it bare, 1 gives EncryptedPrivateKeyInfo
     * DER, 2 gives EncryptedContentInfo and 3 gives it inside EncryptedData version 0; any other
     * value returns null.
     */
    public static byte[] buildEncrypted(boolean pbes2, String encScheme, byte[] salt, int iterations, byte[] iv, byte[] enc_data, int file_format)
    {
        AlgorithmIdentifier enc_algorithm;

        // PBES2 writes PBKDF2 params with salt and count only, no key length or PRF, so
        // parseParams later takes the default PRF and decrypt uses the cipher's default key
        // length.
        if(pbes2) {
            enc_algorithm = AlgorithmIdentifier.create("encAlg","1.2.840.113549.1.5.13");

            // Pbes2Params component
            Pbes2Params pbes2_params = new Pbes2Params("pbes2-params");

            // AlgorithmIdentifier component
            AlgorithmIdentifier kdf = AlgorithmIdentifier.create("encAlg", "1.2.840.113549.1.5.12");

            // PBKDF2-params component of pbkdf2[1.2.840.113549.1.5.12]
            Pbkdf2Params pbkdf2 = new Pbkdf2Params("pbkdf2-params");
            pbkdf2.setSalt(new Asn1OctetString("salt", salt));
            pbkdf2.setIterationCount(new Asn1Integer("c", BigInteger.valueOf(iterations)));

            // setting <kdf>.parameters which is type of [Asn1Identifier]
            Asn1Identifier t1 = new Asn1Identifier("parameters");
            t1.setValue(pbkdf2.getEncoded());
            kdf.setParameters(t1);
            pbes2_params.setKeyDerivationFunc(kdf);

            // AlgorithmIdentifier component
            AlgorithmIdentifier enc_scheme = AlgorithmIdentifier.create("encAlg", encScheme);
            // The IV travels in the PBES2 encryption-scheme parameters because decrypt takes it
            // from there instead of re-deriving it.
            Asn1Object o = new Asn1OctetString("cbc-params", iv);
            Asn1Identifier t2 = new Asn1Identifier("parameters");
            t2.setValue(o.getEncoded());
            enc_scheme.setParameters(t2);
            pbes2_params.setEncryptionScheme(enc_scheme);

            // Pbes component
            Asn1Identifier t3 = new Asn1Identifier("parameters");
            t3.setValue(pbes2_params.getEncoded());
            enc_algorithm.setParameters(t3);

        } else {
            // Non-PBES2 output writes no IV; the reader must re-derive it from password, salt and
            // count.
            enc_algorithm = AlgorithmIdentifier.create("encAlg", encScheme);

            // PbeParameters component
            PbeParameters params = new PbeParameters("pbe-params");
            params.setSalt(new Asn1OctetString("salt", salt));
            params.setIterationCount(new Asn1Integer("c", BigInteger.valueOf(iterations)));
            // setting <alg>.parameters which is type of [Asn1Identifier]
            Asn1Identifier t4 = new Asn1Identifier("parameters");
            t4.setValue(params.getEncoded());
            enc_algorithm.setParameters(t4);
        }

        byte[] ret = null;
        // Only format 1 is read back by decryptEncoded, since parseEncoded decodes an
        // EncryptedPrivateKeyInfo.
        switch(file_format) {
            case 0: ret = enc_data; break;
            case 1: // EncryptedPrivateKey
                EncryptedPrivateKeyInfo der = new EncryptedPrivateKeyInfo("encPrivInfo");
                der.setEncryptionAlgorithm(enc_algorithm);
                der.setEncryptedData(new Asn1OctetString("encData", enc_data));
                ret = der.getEncoded();
                break;

            case 2: // EncryptedContentInfo
            case 3: // EncryptedData
                // Seed encryption contentType : "1.2.840.113549.1.7.6"
                EncryptedContentInfo content =  new EncryptedContentInfo("EncCon");
                content.setContentType(new ContentType ("ct","1.2.840.113549.1.7.6"));
                content.setEncryptionAlgorithm(enc_algorithm);
                Asn1OctetString o = new Asn1OctetString("encData",  enc_data);
                content.setEncryptedContent(o);
                if(file_format == 3) {
                    EncryptedData _der = new EncryptedData("encData");
                    _der.setVersion(new Asn1Integer ("ver","0"));
                    _der.setEncryptedContentInfo(content);
                    ret = _der.getEncoded();
                }
                else
                    ret = content.getEncoded();
                break;
            default:
                ret = null;
        }

        return ret;
    }

    /**
     * Returns slt_len fresh random bytes; the password and data arguments do not affect the
     * result.
     */
    public static byte[] deriveRandomSalt(byte[] password, byte[] pbe_data, int slt_len)
    {
        byte[] ret = new byte[slt_len];
        new SecureRandom().nextBytes(ret);
        return ret;
    }
	
	/**
	 * Derives outputLength bytes with HMAC-SHA1 (d=20): block i is U1 xor ... xor Uc, where U1 =
	 * HMAC(password, salt||INT32(i)) and each next U is HMAC over the previous one.
	 */
	public static byte[] pbkdf2(byte[] password,	byte[] salt, int iterations, int outputLength) {
		int i, j, k;
		int d	= 20;
		// Example: 32 bytes gives l=2, len=20, r=12, so block 1 is copied whole and 12 bytes of
		// block 2 follow. 0 bytes gives l=1 and r=0, so one block is computed and an empty array
		// is returned.
		int l = (outputLength-1)/d + 1;   // count of HMAC-SHA1 blocks
		int len = (l-1)*d;                // offset of the last block
		int r = outputLength-len;         // bytes taken from the last block
		
		byte[] output	= new byte[outputLength];
		byte[] finalHash = new byte[d];
		
		for(i=1; i<=l; i++) {
			// The buffer is rebuilt per block because it is replaced by each HMAC output inside
			// the loop.
			byte[] toDigest	= new byte[salt.length+4];
			System.arraycopy(salt,0, toDigest,0, salt.length);
			
			// Block index as a 4-byte big-endian counter appended to the salt.
			toDigest[toDigest.length-4] = (byte)((i >> 24) & 0xff);	
			toDigest[toDigest.length-3] = (byte)((i >> 16) & 0xff);	
			toDigest[toDigest.length-2] = (byte)((i >>  8) & 0xff);	
			toDigest[toDigest.length-1] = (byte)((i >>  0) & 0xff);
			
			// finalHash is reused across blocks, so it must be zeroed before XOR-accumulating;
			// with iterations 0 the block stays all zero.
			for(k=0; k<d; k++) {
				finalHash[k] = (byte)0x00;
			}
			
			for(j=0; j<iterations; j++) {
				toDigest	= hmac("HmacSHA1", password, toDigest);
				
				for(k=0; k<d; k++)
					finalHash[k] = (byte)(finalHash[k] ^ toDigest[k]);
			}
			
			// Only the final block is truncated to r bytes.
			if(i<l)
				System.arraycopy(finalHash,0, output,(i-1)*d, d);
			else
				System.arraycopy(finalHash,0, output,len, r);
		}
		
		return output;
	}
	
	
    /**
     * Single-hash derivation: hashes password||salt iterations times and takes the first keyLength
     * bytes as key, so keyLength must not exceed the digest length. For SEED the IV is either
     * fixed bytes (trueIv) or the hash of the leftover digest bytes; otherwise it is the digest's
     * last iv_len bytes.
     */
    public static byte[][] deriveKeyIv(String algorithm, String cipherName, byte[] password, byte[] salt, int iterations, int keyLength, int iv_len, boolean trueIv)
    {
        byte[] seed = new byte[password.length + salt.length];
        System.arraycopy(password,0, seed,0, password.length);
        System.arraycopy(salt,0, seed,password.length, salt.length);
        byte[] discrepency = hashIterated(algorithm, seed, iterations);			
        byte[] k, iv;
		
        // split 'discrepency' as 'Key' and 'IV'.
        k = new byte[keyLength];
        System.arraycopy(discrepency,0, k,0, keyLength);
		
        if(cipherName.equals("SEED")) {
            // trueIv is set only by parseParams for 1.2.410.200004.1.4; encrypt always passes
            // false.
            if(trueIv==true)
                iv = "0123456789012345".getBytes();  // in case of pbe-with-sha-AND-SEED-CBC
            else {
                // With SHA-1 and a 16-byte key only 4 bytes remain; their 20-byte hash supplies
                // the 16-byte IV.
                byte[] tmp = new byte[discrepency.length - keyLength];
                System.arraycopy(discrepency, keyLength, tmp, 0, tmp.length);
                tmp = digest(algorithm, tmp);
                iv = new byte[iv_len];
                System.arraycopy(tmp, 0, iv, 0, iv.length);
            }
        }
        else {
            // For non-SEED ciphers key and IV may overlap, e.g. an 8-byte IV from a 20-byte digest
            // takes bytes 12..19.
            iv = new byte[iv_len];
            System.arraycopy(discrepency, discrepency.length - iv_len, iv, 0, iv_len);
        }

        byte[][] ret = new byte[2][];
        ret[0] = k;
        ret[1] = iv;

        return ret;
    }

    /**
     * Builds the PKCS#12-style inputs and calls pkcs12Derive twice, with diversifier bytes 0x01
     * for the key and 0x02 for the IV. Only SHA-1 (20) and MD5 (16) digest lengths are known.
     */
    public static byte[][] pkcs12KeyIv(String algorithm, byte[] password, byte[] salt, int iterations, int key_len, int iv_len)
    {
        byte[][] ret;
        int digest_algorithm_len;

        // passwordBMPString
        byte[] password_ = new byte[password.length*2+2];
        fill(password_, (byte)0x00);

        // Each password byte becomes a big-endian two-byte char with a zero high byte, plus two
        // trailing zero bytes: "abc" becomes 00 61 00 62 00 63 00 00.
        for(int i=0; i<password.length; i++)
            password_[i*2+1] = password[i];


        int B = 64;
        if(algorithm.equalsIgnoreCase("SHA-1"))
            digest_algorithm_len = 20;
        else if(algorithm.equalsIgnoreCase("MD5"))
            digest_algorithm_len = 16;
        else
            throw new IllegalArgumentException("unsupported hash-alg in pkcs12-kdf : "+algorithm);

        // use '64' for the B(the length of SHA-1 block),
        // but can be '128' for the B(the length of SHA-384 or SHA-512 block).
        byte[] diver_key = new byte[B];
        fill(diver_key, (byte)0x01);
        byte[] diver_iv  = new byte[B];
        fill(diver_iv,  (byte)0x02);

        // The salt is repeated and cut to a multiple of B; an 8-byte salt becomes 64 bytes (seven
        // full copies plus a final 8-byte copy). An empty salt divides by zero in the loop bound.
        byte[] salt_pad = new byte[ceilDiv(salt.length,B)*B];
        int i = 0,j = 0;
        for(i=0; i<(salt_pad.length-1)/salt.length; i++)
            System.arraycopy(salt, 0, salt_pad, i*salt.length, salt.length);
        System.arraycopy(salt, 0, salt_pad, i*salt.length, salt_pad.length-i*salt.length);

        // The password is expanded the same way; the 8-byte "abc" form also becomes 64 bytes,
        // giving a 128-byte seed of 2 blocks.
        byte[] password_pad = new byte[ceilDiv(password_.length,B)*B];
        for(j=0; j<(password_pad.length-1)/password_.length; j++)
            System.arraycopy(password_, 0, password_pad, j*password_.length, password_.length);
        System.arraycopy(password_, 0, password_pad, j*password_.length, password_pad.length-j*password_.length);

        // length of seed_and_password[] depends on the padded salt and password (multiples of B)
        byte[] seed_and_password = new byte[salt_pad.length + password_pad.length];
        System.arraycopy(salt_pad,     0, seed_and_password, 0, salt_pad.length);
        System.arraycopy(password_pad, 0, seed_and_password, salt_pad.length, password_pad.length);

        ret = new byte[2][]; // ret[0] = key,  ret[1] = iv
        // Block counts for the outputs: a 16-byte SEED key or IV needs 1 SHA-1 block, a 24-byte
        // TripleDES key needs 2.
        int A_blocks = ceilDiv(key_len,digest_algorithm_len);
        int B_blocks = ceilDiv(iv_len, digest_algorithm_len);
        // The count of B-byte blocks in seed_and_password, which pkcs12Derive updates each round.
        int seed_and_password_cnt = ceilDiv(salt.length,B) + ceilDiv(password_.length,B);

        // key
        ret[0]=pkcs12Derive(algorithm,      	       iterations,
                        diver_key, seed_and_password,
                        A_blocks, seed_and_password_cnt, key_len,
                        digest_algorithm_len, B);

        // iv
        ret[1]=pkcs12Derive(algorithm,     	       iterations,
                        diver_iv,  seed_and_password,
                        B_blocks, seed_and_password_cnt, iv_len,
                        digest_algorithm_len, B);
        return ret;
    }

    /**
     * Builds PrivateKeyInfo DER with version 0, a fixed algorithm OID and the key bytes. When a
     * certificate is given, it adds one attribute of a fixed type whose single value is a BIT
     * STRING of the certificate.
     */
    public static byte[] encodePrivateKeyInfo(byte[] privateKey, byte[] certificate)
    {
        // Create the content type of PrivateKeyInfo
        PrivateKeyInfo priv_key_info = new PrivateKeyInfo("prvInfo");

        // set version 0
        priv_key_info.setVersion(new Asn1Integer ("ver", BigInteger.ZERO));

        // set AlgorithmIdentifier
        priv_key_info.setAlgorithm(AlgorithmIdentifier.create("privAlg", "1.2.840.113549.1.1.1"));

        // set privatekey
        priv_key_info.setPrivateKey(new Asn1OctetString("priv", privateKey));

        if (certificate != null) {
            // set AttributeList
            AttributeList attrs = new AttributeList("attrs");
            // set AttributeSet
            AttributeSet attr = new AttributeSet("attr");
            // set ObjectID
            attr.setType(new ObjectIdentifier("attr_type", "1.2.410.200004.10.1.1.3"));
            // set Attributes
            Vector t = (java.util.Vector)attr.getValues().getValue();
            t.addElement(new BitString("bs", certificate));

            attrs.addAttribute(attr);

            byte[] enc_attrs =  attrs.getEncoded();
            // The encoded list's leading tag is replaced by 0xa0, the context-specific constructed
            // [0] tag, so the bytes decode into PrivateKeyInfo's tagged attributes field;
            // decodePrivateKey undoes this.
            enc_attrs[0] = (byte)0xa0;


            priv_key_info.getAttributes().decode(enc_attrs);
        }

        return priv_key_info.getEncoded();
    }

    /**
     * Expects EncryptedPrivateKeyInfo DER; the encrypted octets and the algorithm identifier go to
     * parseParams.
     */
    public static PbeParams parseEncoded(byte[] EncodedData)
    {
        EncryptedPrivateKeyInfo epi = new EncryptedPrivateKeyInfo("pbe");
        epi.decode(EncodedData);

        return parseParams(epi.getEncryptionAlgorithm(), (byte[])((epi.getEncryptedData()).getValue()));
    }


    /**
     * Selects the derivation by the same OID tests as encrypt, so a given OID decrypts only what
     * encrypt produced for it. The plaintext must then pass a DER SEQUENCE length check before it
     * is returned.
     */
    public byte[] decrypt(PbeParams params)
    {
        if(!algorithmTable.containsKey(params.encAlgorithm))
            throw new IllegalArgumentException("Unsupported pbe alg : "+  params.encAlgorithm);

        String algorithm = ((String[])algorithmTable.get(params.encAlgorithm))[0];
        String transform = ((String[])algorithmTable.get(params.encAlgorithm))[1];
        String cipherName = transform.substring(0, transform.indexOf("/"));

        // inner variables & cipher operation.
        byte[] ret = null;
        byte[] pwd = password;
        byte[] salt = params.salt;
        int    itr = params.iterations;
        byte[]  encData = params.encryptedData;

        // input check
        if(salt == null)
            throw new IllegalArgumentException("invalid salt : "+salt);
        else if(itr < 1)
            throw new IllegalArgumentException("invalid iteration-count : "+itr);
        else if(params.isPbes2 && params.iv==null)
            throw new IllegalArgumentException("iv is null in pbes2.");
        else if(encData == null)
            throw new IllegalArgumentException("encrypted-data is null.");


        // Zero or negative means no key length was parsed; defaults are SEED 16, TripleDES 24, DES
        // 8 and RC2 5 bytes.
        int key_len = params.keyLength;
        if(key_len <= 0) { // in case of no key-length-value in pbes2Params.
            if(cipherName.equals("SEED"))
                key_len = 16;
            else if(cipherName.equals("TripleDES"))
                key_len = 24;
            else if(cipherName.equals("DES"))
                key_len = 8;
            else if(cipherName.equals("RC2"))
                key_len = 5;
            else
                key_len = 0;
        }

        int iv_len;
        // The IV length doubles as the block size: 16 for SEED, 8 otherwise.
        if(cipherName.equals("SEED"))
            iv_len = 16;
        else
            iv_len = 8;


        // CBC ciphertext must be whole blocks; 100 bytes under SEED leaves 100%16=4 and is
        // rejected before any key derivation.
        if(encData.length%iv_len > 0)
            throw new IllegalArgumentException("Invalid decryption-block length : "+encData.length);

        byte[] k, iv;
        // derive K,IV
        if(params.isPbes2) {      // PBES2
            // Only key_len bytes are derived; the IV comes from the parsed parameters, while
            // encrypt derived key_len+iv_len bytes and stored the IV it used.
            k = pbkdf2(pwd, salt, itr, key_len);
            iv = params.iv;        // PBES2
        }
        else if(params.encAlgorithm.equals("1.2.410.200004.1.4.2") || params.encAlgorithm.equals("1.2.840.113549.1.12.1.3") ||
                params.encAlgorithm.equals("1.2.840.113549.1.12.1.6")) //  1.2.410.200004.1.4.2    : pbeWithSHAAnd128BitSEED-CBC
        {                                                   //  1.2.840.113549.1.12.1.3 : des-ede3-cbc
                                                            //  1.2.840.113549.1.12.1.6 : rc2-40-cbc
            byte[][] t = pkcs12KeyIv(algorithm, pwd, salt, itr, key_len, iv_len);
            k = t[0]; iv = t[1];
        }
        else {          // K,IV is generated, same as PBKDF1.
            // This path also covers 1.2.410.200004.1.4 parsed with trueIv set.
            byte[][] t = deriveKeyIv(algorithm, cipherName, pwd, salt, itr, key_len, iv_len, params.trueIv);
            k = t[0]; iv = t[1];
        }

        try {
            CipherService cip;
            // mode 2 : decrypt
            if(cipherName.equals("SEED")) {
                cip = CipherService.getInstance("SEED/CBC/PKCS5Padding");
                cip.initWithParams(2, new SecretKeySpec(k, "SEED"), new javax.crypto.spec.IvParameterSpec(iv));
                ret = cip.doFinal(encData);
            }
            else if(cipherName.equals("TripleDES")) {
                SecretKeySpec kkk = new javax.crypto.spec.SecretKeySpec(k, "TripleDES");
                javax.crypto.spec.IvParameterSpec ivvv = new javax.crypto.spec.IvParameterSpec(iv);
                cip = CipherService.getInstance("DESEDE/CBC/PKCS5Padding");
                cip.initWithParams(2, kkk, ivvv);
                ret = cip.doFinal(encData);
            } else if(cipherName.equals("RC2")) {
                SecretKeySpec kkk = new javax.crypto.spec.SecretKeySpec(k, "RC2");
                // Effective key bits equal the key's bit length, e.g. a 5-byte key gives 40.
                javax.crypto.spec.RC2ParameterSpec ivvv = new javax.crypto.spec.RC2ParameterSpec(k.length*8, iv);
                cip = CipherService.getInstance("RC2/CBC/PKCS5Padding");
                cip.initWithParams(2, kkk, ivvv);
                ret = cip.doFinal(encData);
            }

        } catch (Exception ex) {
            // A wrong password usually surfaces here as a padding failure, reported with a hint to
            // check the password.
            ex.printStackTrace();
            throw new IllegalArgumentException("pbe-decryption failed, check passwd : "+ex.getMessage());
        }

        // the plain-content must be a DER SEQUENCE whose length matches the data
        if(ret[0] != 0x30)
            throw new IllegalArgumentException("invalid tag");

        // DER length octets: a value below 128 is the length itself, and 0x81 to 0x84 mean that 1
        // to 4 following bytes hold it. The total must equal tag plus length octets plus content;
        // 0x80 and above 0x84 are rejected.
        int adcrement = ret[1]&0xff;
        if(adcrement < 128) {
            if(ret.length != 2+ adcrement)
                throw new IllegalArgumentException("invalid length-octet(s)");
        }
        else if(adcrement == 129) {
            // Example: 30 81 C8 needs 3+200=203 bytes.
            adcrement = ret[2]&0xff;
            if(ret.length != 3+ adcrement) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        }
        else if(adcrement == 130) {
            // Example: 30 82 01 2C means 300 content bytes and 304 in total.
            adcrement = ((ret[2]&0xff)<<8) | (0xff&ret[3]);
            if(ret.length != 4+ adcrement) {
                // strip trailing padding, whose length is given by the last byte
                byte[] tt = ret;
                // When the length does not match, the last byte is taken as a count of trailing
                // bytes to drop: 312 bytes ending in 08 shrink to 304 and pass.
                int padding_len_offset = ret.length - 1;
                int padding_len = 0xff & tt[padding_len_offset];
                int real_len = ret.length - padding_len;
                tt = new byte[real_len];
                System.arraycopy(ret, 0, tt, 0, real_len);
                if(tt.length !=4+adcrement) {
                    throw new IllegalArgumentException("[kica-seedCBC] invalid length-octet(s)");
                }
                else  {
                    ret = tt;
                }
            }
        }
        else if(adcrement == 131) {
            adcrement = ((ret[2]&0xff)<<16) | ((ret[3]&0xff)<<8) | (0xff&ret[4]);
            if(ret.length != 5+ adcrement) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        }
        else if(adcrement == 132) {
            adcrement = ((ret[2]&0xff)<<24) | ((ret[3]&0xff)<<16)
                                    | ((ret[4]&0xff)<<8) |  (0xff&ret[5]);
            if(ret.length != 6+ adcrement) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        }
        else {
            throw new IllegalArgumentException("illegal length-octet(s)");
        }

        return ret;
    }

    /**
     * Random salt and the static iteration count feed one of three derivations chosen by pbes2 and
     * the OID; the ciphertext is then wrapped by buildEncrypted in the requested format.
     */
    public byte[] encrypt(boolean pbes2, String encScheme, byte[] input, int file_format)
    {
        // PBES2 is accepted only with this SEED scheme OID, the only one whose IV parseParams
        // knows how to read back.
        if(pbes2 && !encScheme.equals("1.2.410.200004.1.4"))
            throw new IllegalArgumentException("unsupported encryption-scheme for pbes2 : "+encScheme);
        else if(!algorithmTable.containsKey(encScheme))
            throw new IllegalArgumentException("invalid encryption algorithm : "+encScheme);

        // prepare variables
        String algorithm = ((String[])algorithmTable.get(encScheme))[0];
        String transform = ((String[])algorithmTable.get(encScheme))[1];
        String cipherName = transform.substring(0, transform.indexOf("/"));
        
        int key_len = 0;
        if(cipherName.equals("SEED"))
            key_len = 16;
        else if(cipherName.equals("TripleDES"))
            key_len = 24;
        else if(cipherName.equals("DES"))
            key_len = 8;
        else if(cipherName.equals("RC2"))
            key_len = 5;
			
        // SEED encryption block length is 16bytes.
        int iv_len  = 0;
        if(cipherName.equals("SEED"))
            iv_len = 16;
        else
            iv_len = 8;
		
        byte[] pwd  = password;
        byte[] edata = input;

        // prepare salt, iterations
        byte[] salt = deriveRandomSalt(pwd, edata, saltLength); // saltLength is a static variable.
        // The same count is written into the output, so decrypt can reproduce the key even if this
        // static later changes.
        int itr = defaultIterations;            //  defaultIterations is a static variable.
        byte[] k, iv;

        if(pbes2) { // PBES2
            // One PBKDF2 run supplies both: for SEED 32 bytes, the first 16 as key and the next 16
            // as IV.
            byte[] t = pbkdf2(pwd, salt, itr, key_len+iv_len);
            k = new byte[key_len];
            iv = new byte[iv_len];
            System.arraycopy(t, 0, k, 0, key_len);
            System.arraycopy(t, key_len, iv, 0, iv_len);
        }
        else if(encScheme.equals("1.2.410.200004.1.4.2") || encScheme.equals("1.2.840.113549.1.12.1.3") ||
                encScheme.equals("1.2.840.113549.1.12.1.6")) //  1.2.410.200004.1.4.2    : pbeWithSHAAnd128BitSEED-CBC
        {                                                   //  1.2.840.113549.1.12.1.3 : des-ede3-cbc
                                                            //  1.2.840.113549.1.12.1.6 : rc2-40-cbc
            byte[][] t = pkcs12KeyIv(algorithm, pwd, salt, itr, key_len, iv_len);
            k = t[0]; iv = t[1];
        }
        else {  // PBEwithSHAand128BitSEED-CBC (old style)
            // trueIv is false, so a SEED IV comes from rehashing the leftover digest bytes.
            byte[][] t = deriveKeyIv(algorithm, cipherName, pwd, salt, itr, key_len, iv_len, false);
            k = t[0]; iv = t[1];
        }


        byte[] ret;
        try {
            CipherService cip;
            // mode 1 : encrypt
            if(cipherName.equals("SEED")) {
                cip = CipherService.getInstance("SEED/CBC/PKCS5Padding");
                cip.initWithParams(1, new SecretKeySpec(k, "SEED"), new javax.crypto.spec.IvParameterSpec(iv));
                ret = cip.doFinal(edata);
            }
            else if(cipherName.equals("TripleDES")) {
                SecretKeySpec keyD = new javax.crypto.spec.SecretKeySpec(k, "TripleDES");
                javax.crypto.spec.IvParameterSpec ivvv = new javax.crypto.spec.IvParameterSpec(iv);
                cip = CipherService.getInstance("DESEDE/CBC/PKCS5Padding");
                cip.initWithParams(1, keyD, ivvv);
                ret = cip.doFinal(edata);
            } else if(cipherName.equals("RC2")) {
                SecretKeySpec keyD = new javax.crypto.spec.SecretKeySpec(k, "RC2");
                javax.crypto.spec.RC2ParameterSpec ivvv = new javax.crypto.spec.RC2ParameterSpec(k.length*8, iv);
                cip = CipherService.getInstance("RC2/CBC/PKCS5Padding");
                cip.initWithParams(1, keyD, ivvv);
                ret = cip.doFinal(edata);
            } else
                ret = null;
		} catch(Exception ex) {
            throw new IllegalArgumentException("cipher.init() failed : "+ex);
		}

		// A cipher name outside SEED, TripleDES and RC2 leaves the result null and ends here.
		if(ret == null)
			throw new IllegalArgumentException("encryption result is null");
		
		return buildEncrypted(pbes2, encScheme, salt, itr, iv, ret, file_format);
	}
	
	/**
	 * Wraps the key, and the optional certificate, in PrivateKeyInfo and returns
	 * EncryptedPrivateKeyInfo DER (format 1).
	 */
	public byte[] encryptPrivateKey(boolean pbes2, String encScheme, byte[] privKey, byte[] cert)
	{
		if(privKey == null)
			throw new IllegalArgumentException("input is null.");

		byte[] edata = encodePrivateKeyInfo(privKey, cert);
		return encrypt(pbes2, encScheme, edata, 1);
	}
	
	/**
	 * Non-PBES2 with defaultOid, which is not one of the three PKCS#12-style OIDs, so it uses the
	 * deriveKeyIv path.
	 */
	public byte[] encryptDefault(byte[] privKey, byte[] cert) {
		return encryptPrivateKey(false, PbeCipher.defaultOid, privKey, cert);
	}
	
	
	/**
	 * Returns {private key bytes, certificate bytes or null, whole decrypted PrivateKeyInfo DER}.
	 */
	public Object[] decodePrivateKey(byte[] enc_private_key) {
		byte[] key  = decryptEncoded(enc_private_key);
		PrivateKeyInfo priv_key_info = new PrivateKeyInfo("privInfo");
		priv_key_info.decode(key);
		
		byte[] priv_key = (byte[])((priv_key_info.getPrivateKey()).getValue());
		byte[] attrs = (byte[])(priv_key_info.getAttributes().getValue());
		byte[] cert = null; // not mandatory
		if(priv_key != null && attrs != null) {  // attributes are optional
			// A copy is retagged so the decoded attributes object keeps its original bytes.
			byte[] attrs_tmp = new byte[attrs.length];
			System.arraycopy(attrs, 0, attrs_tmp, 0, attrs.length);
			// Restores the universal SEQUENCE tag (0x30) in place of the [0] tag written by
			// encodePrivateKeyInfo, so AttributeList can decode it.
			attrs_tmp[0] = (byte)0x30;
			AttributeList atl = new AttributeList("attrs");
			atl.decode(attrs_tmp);
			
			Vector v = atl.getAttributes();
			for(int i=0; i<v.size(); i++) {
				AttributeSet s = (AttributeSet)(v.elementAt(i));
				String oid = (String)((s.getType()).getValue());
				// Only the first value of each attribute is read, and only the first matching
				// attribute is used.
				Object t  = ((Vector)((s.getValues()).getValue())).elementAt(0);
				if(oid.equals("1.2.410.200004.10.1.1.3")) {
					BitString r = new BitString("r");
					r.decode((byte[])(((Asn1Identifier)t).getValue()));
					cert = (byte[])(r.getValue());
					break;
				}
			}
		}
		
		return (new Object[] { priv_key, cert, key });
	}
	
	
	
	/**
	 * Extract plain-content from the <code>PBE</code> structure.
	 * @param pbe_data <code>PBE</code>-structure
	 * @return decrypted plain-content
	 */
	public byte[] decryptEncoded(byte[] pbe_data) {
		// Only EncryptedPrivateKeyInfo input is understood, since parsing goes through
		// parseEncoded.
		if(pbe_data == null)
			throw new IllegalArgumentException("input is null.");
		
		PbeParams params = parseEncoded(pbe_data);
		return decrypt(params);
	}
}
