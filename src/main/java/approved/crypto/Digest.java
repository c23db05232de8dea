/*
 * Wraps a hash engine behind the same status gate used for ciphers and MACs. getInstance maps
 * accepted spellings to a fixed name and engine, snapshots the calling thread's hold on the
 * self-test and access locks, and runs checkAccess, which every later call repeats. Input is fed
 * with updateByte, update or updateRange, and finish returns the hash; opState is 1 while input is
 * pending and 0 after reset or finish. clone copies the engine so that two digests can continue
 * from a shared prefix.
 */
package approved.crypto;

public class Digest
{
    public String algorithmName = null;
    
    /**
     * A marker only: 1 after any input and 0 after reset or finish. No method reads it to allow or
     * refuse a call.
     */
    public int opState = 0;
    public DigestEngine engine = null;
    /**
     * Set once in getInstance and copied by clone, so a clone made from a self-test digest keeps
     * that permission.
     */
    public boolean selfTestLockHeld = false;
    public boolean accessLockHeld = false;
    
    public Digest(String _algorithmName)
    {
        algorithmName = _algorithmName;
    }
    
    public static Digest getInstance(String algorithm)
    {
        Digest digest = null;
        DigestEngine engine = null;
        
        CryptoStatus.getInstance().ensurePowerUp();
        
        // Unlike the cipher lookup, this matches whole names ignoring case, so "sha-256x" is
        // rejected.
        if(algorithm == null)
            throw new IllegalArgumentException("algorithm is null");
        else if(    algorithm.equalsIgnoreCase("SHA1") || 
                    algorithm.equalsIgnoreCase("SHA-1") ||
                    algorithm.equalsIgnoreCase("SHA"))
        {
            // "SHA", "SHA1" and "SHA-1" all map to the one name "SHA-1", which is the string
            // checkAccess tests.
            digest = new Digest("SHA-1");
            engine = new app.digest.Sha1Digest();
        }
        else if(    algorithm.equalsIgnoreCase("SHA256") ||
                    algorithm.equalsIgnoreCase("SHA-256"))
        {
            digest = new Digest("SHA-256");
            engine = new app.digest.Sha256Digest();
        }
        else if(    algorithm.equalsIgnoreCase("SHA384") ||
                    algorithm.equalsIgnoreCase("SHA-384"))
        {
            digest = new Digest("SHA-384");
            engine = new app.digest.Digest384();
        }
        else if(    algorithm.equalsIgnoreCase("SHA512") ||
                    algorithm.equalsIgnoreCase("SHA-512"))
        {
            digest = new Digest("SHA-512");
            engine = new app.digest.Digest512();
        }
        else if(    algorithm.equalsIgnoreCase("HAS") ||
                    algorithm.equalsIgnoreCase("HAS160") ||
                    algorithm.equalsIgnoreCase("HAS-160"))
        {
            digest = new Digest("HAS-160");
            engine = new app.digest.Digest160();
        }
        else if(algorithm.equalsIgnoreCase("MD2"))
        {
            digest = new Digest("MD2");            
            engine = new app.digest.Md2Digest();            
        }
        else if(algorithm.equalsIgnoreCase("MD4"))
        {
            digest = new Digest("MD4");
            engine = new app.digest.Md4Digest();            
        }
        else if(algorithm.equalsIgnoreCase("MD5"))
        {
            digest = new Digest("MD5");
            engine = new app.digest.Md5Digest();            
        }
        else
        {
            throw new IllegalArgumentException("algorithm is invalid: "+algorithm);
        }
        
        digest.engine = engine;
        
        // set lock-hold-flags
        digest.selfTestLockHeld = Thread.holdsLock(CryptoStatus.selfTestLock);
        digest.accessLockHeld = Thread.holdsLock(CryptoStatus.accessLock);
        
        // Runs after the engine is attached, so a name that is recognized but not approved fails
        // here.
        checkAccess(digest);

        return digest;
    }
    
    /**
     * ON_ERROR always throws; APPROVED_MODE admits the SHA family and HAS-160 but not MD2, MD4 or
     * MD5; POWER_UP_TEST_PROCESSING admits only objects created under a module lock; GENERAL_MODE
     * admits all; every other status throws.
     */
    public static void checkAccess(Digest digest)
    {
        CryptoStatus.getInstance().ensurePowerUp();
        
        String algo = digest.algorithmName;
        
        int status = CryptoStatus.getInstance().getStatus();
        switch(status)
        {
            case CryptoStatus.ON_ERROR:
                throw new ApprovedModeException("access denied on ON_ERROR, " + CryptoStatus.getInstance().getStatusName());
            case CryptoStatus.APPROVED_MODE:
                if (algo.equals("SHA-1") ||
                    algo.equals("SHA-256") || 
                    algo.equals("SHA-384") ||
                    algo.equals("SHA-512") ||
                    algo.equals("HAS-160")
                   )
                {
                    return;
                }
                throw new ApprovedModeException("non-approved algorithm is denied on APPROVED_MODE");
            case CryptoStatus.POWER_UP_TEST_PROCESSING:
                if(digest.selfTestLockHeld || digest.accessLockHeld)
                {
                    return;
                }
                throw new ApprovedModeException("access denied on POWER_UP_TEST_PROCESSING");
            case CryptoStatus.GENERAL_MODE:
                return;
        }
        throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
    }
    
    public void updateByte(byte b)
    {
        checkAccess(this);
        
        engine.updateByte(b);
        
        // A marker only: 1 after any input and 0 after reset or finish. No method reads it to
        // allow or refuse a call.
        opState = 1;
    }
    
    @Override
    public Object clone()
    throws CloneNotSupportedException
    {
        checkAccess(this);
        
        Digest retBf = new Digest(this.algorithmName);
        
        retBf.opState = this.opState;
        // The engine's own clone carries over the partial hash state, so the copy and the original
        // produce separate results from the same prefix.
        retBf.engine = (DigestEngine)(this.engine.clone());
        retBf.algorithmName = new StringBuffer(String.valueOf(this.algorithmName)).toString();
        retBf.selfTestLockHeld = this.selfTestLockHeld;
        retBf.accessLockHeld = this.accessLockHeld;
        
        return retBf;
    }
    
    public void update(byte[] b)
    {
        updateRange(b,0,b.length);
    }
    
    public void updateRange(byte[] b, int offset, int len)
    {
        checkAccess(this);
        
        if(b == null)
        {
            throw new IllegalArgumentException("No input buffer given");
        }
        // Example: with a 10-byte buffer, offset 4 and len 7, the check compares 6 with 7 and
        // throws; len 6 passes.
        if(b.length - offset < len)
        {
            throw new IllegalArgumentException("Input buffer too short");
        }
        engine.updateBytes(b, offset, len);
        
        opState = 1;
    }
    
    public void reset()
    {
        checkAccess(this);
        
        engine.reset();
        
        opState = 0;
    }
    
    /**
     * One-shot: everything fed before is hashed together with input, because update appends rather
     * than restarting.
     */
    public byte[] digest(byte[] input)
    {
        update(input);
        return finish();
    }
    
    public byte[] finish()
    {
        checkAccess(this);
        
        // The engine produces the hash and is left ready for the next message, and opState goes
        // back to 0.
        byte[] rb = engine.doFinal();
        
        opState = 0;
        
        return rb;
    }
}
