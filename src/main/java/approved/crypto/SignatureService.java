/*
 * Wraps a signature engine behind the module status gate and tracks whether it was last set up to
 * sign or to verify. getInstance matches whole names ignoring case, picks a fixed name and engine,
 * snapshots the caller's hold on the module locks and runs checkAccess. initSign or initVerify
 * sets the state, updateRange accepts data in either state, and sign or verify is allowed only in
 * its matching state. Every public call repeats checkAccess.
 */
package approved.crypto;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

public class SignatureService
{
    public String algorithmName = null;
    
    /**
     * 0 until initSign or initVerify succeeds, then SIGN (2) or VERIFY (3); calling the other init
     * switches it.
     */
    public int state = 0;
    public boolean selfTestLockHeld = false;
    public boolean accessLockHeld = false;
    public SignatureEngine engine;
    
    public SignatureService(String _algorithmName)
    {
        algorithmName = _algorithmName;
    }
    
    public static SignatureService getInstance(String _algorithmName)
    {
        SignatureService service = null;
        SignatureEngine engine = null;

        CryptoStatus.getInstance().ensurePowerUp();
        
        if(_algorithmName == null)
            throw new IllegalArgumentException("algorithm is null");

        if(_algorithmName.equalsIgnoreCase("MD5withRSA"))
        {
            service = new SignatureService("MD5withRSA");
            engine = new crypto.rsa.Md5DigestInfo();            
        }
        else if(_algorithmName.equalsIgnoreCase("SHA1withRSA") )
        {
            service = new SignatureService("SHA1withRSA");
            engine = new crypto.rsa.Sha1DigestAlgorithm();
        }
        else if(_algorithmName.equalsIgnoreCase("SHA256withRSA") )
        {
            service = new SignatureService("SHA256withRSA");
            engine = new crypto.rsa.Sha256Pkcs1Signature();
        }
        else if(_algorithmName.equalsIgnoreCase("SHA1withRSAandMGF1"))
        {
            service = new SignatureService("SHA1withRSAandMGF1");
            engine = new crypto.rsa.Sha1PssSignature();
        }
        else if(_algorithmName.equalsIgnoreCase("HAS160withKCDSA"))
        {
            service = new SignatureService("HAS160withKCDSA");
            // Both KCDSA names use the same engine class, set apart only by the string given to
            // its constructor.
            engine = new lannorix.LannorixSignature("kcdsa1WithHAS160");
        }
        else if(_algorithmName.equalsIgnoreCase("SHA1withKCDSA"))
        {
            service = new SignatureService("SHA1withKCDSA");
            engine = new lannorix.LannorixSignature("kcdsa1WithSHA1");
        }
        else
        {
            throw new IllegalArgumentException("algorithm is invalid: "+_algorithmName);
        }
        
        service.engine = engine;
        
        // set lock-hold-flags
        service.selfTestLockHeld = Thread.holdsLock(CryptoStatus.selfTestLock);
        service.accessLockHeld = Thread.holdsLock(CryptoStatus.accessLock);
        
        // Runs after the engine is attached, so a name that is recognized but not allowed in the
        // current status throws here.
        checkAccess(service);

        return service;
    }
    
    /**
     * ON_ERROR always throws; POWER_UP_TEST_PROCESSING admits only objects created under a module
     * lock; APPROVED_MODE admits SHA-1 RSA, SHA-1 RSA with MGF1 and both KCDSA names, but not
     * MD5withRSA or SHA256withRSA; GENERAL_MODE admits all; every other status throws.
     */
    public static void checkAccess(SignatureService service)
    {
        CryptoStatus.getInstance().ensurePowerUp();
        
        String algo = service.algorithmName;
        
        int status = CryptoStatus.getInstance().getStatus();
        switch(status)
        {
            case CryptoStatus.ON_ERROR:
                throw new ApprovedModeException("access denied on ON_ERROR, " + CryptoStatus.getInstance().getStatusName());
            case CryptoStatus.POWER_UP_TEST_PROCESSING:
                if(service.selfTestLockHeld || service.accessLockHeld)
                {
                    return;
                }
                throw new ApprovedModeException("access denied on POWER_UP_TEST_PROCESSING");
            case CryptoStatus.APPROVED_MODE:
                if (algo.equals("SHA1withRSA") ||
                    algo.equals("SHA1withRSAandMGF1") || 
                    algo.equals("SHA1withKCDSA") ||
                    algo.equals("HAS160withKCDSA") 
                   )
                {
                    return;
                }
                throw new ApprovedModeException("non-approved algorithm is denied on APPROVED_MODE");
            case CryptoStatus.GENERAL_MODE:
                return;
        }
        throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
    }
    
    public final void initSign(PrivateKey privateKey)
    throws InvalidKeyException
    {
        checkAccess(this);
        engine.initSign(privateKey);
        // Set only after the engine accepts the key, so a rejected key leaves the earlier state as
        // it was.
        state = SIGN;
    }
    
    public final void initVerify(PublicKey publicKey)
    throws InvalidKeyException
    {
        checkAccess(this);
        engine.initVerify(publicKey);
        state = VERIFY;
    }
    
    /**
     * Cloning is not supported.
     */
    @Override
    public Object clone()
    throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
    
    public final void update(byte[] b)
    throws SignatureException
    {
        // Passes the whole array to updateRange, which does the state check.
        updateRange(b,0,b.length);
    }
    
    public final void updateRange(
            byte[] b,
            int offset,
            int len)
    throws SignatureException
    {
        checkAccess(this);
        // Data is refused before any init, but is accepted in either SIGN or VERIFY state.
        if(state == SIGN || state == VERIFY)
        {
            // alright
        }
        else
        {
            throw new IllegalArgumentException("object not initialized for signing or verification");
        }
        engine.updateRange(b, offset, len);
    }
    
    public final boolean verify(byte[] b)
    throws SignatureException
    {
        checkAccess(this);
        // Refused in SIGN state or before init, even when data has already been fed.
        if(state == VERIFY)
        {
            return engine.verify(b);
        }
        throw new IllegalArgumentException("object not initialized for verification");
    }
    
    public final byte[] sign()
    throws SignatureException
    {
        checkAccess(this);
        // The state stays SIGN after signing, so a second sign call reaches the engine again.
        if(state == SIGN)
        {
            return engine.sign();
        }
        throw new IllegalArgumentException("object not initialized for signing");
    }
    
    /**
     * Start at 2, so neither matches the initial state of 0.
     */
    private static final int SIGN = 2;
    private static final int VERIFY = 3;
}
