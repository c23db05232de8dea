/*
 * Wraps an HMAC engine behind the module status gate. getInstance accepts each name with or
 * without an underscore after "Hmac", picks a fixed name and engine, snapshots the caller's hold
 * on the module locks and runs checkAccess. init must supply a key, which sets opState to 1,
 * before doFinal will run; doFinal feeds the whole input and returns the tag in one step. Every
 * public call repeats checkAccess against the current module status.
 */
package approved.crypto;

import hmac.HmacEngine;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

public class MacService
{  
    public String algorithmName = null;
    
    /**
     * 0 until init succeeds, then 1; doFinal refuses to run while it is 0, and no method sets it
     * back to 0.
     */
    public int opState = 0;
    public MacEngine engine = null;
    public boolean selfTestLockHeld = false;
    public boolean accessLockHeld = false;
    
    public MacService(String _algorithmName)
    {
        algorithmName = _algorithmName;
    }
    
    public static MacService getInstance(String algorithm)
    {
        MacService macService = null;
        // Typed as HmacEngine here and stored in a field of type MacEngine, so every HMAC class
        // listed must be usable as both.
        HmacEngine engine = null;
        
        CryptoStatus.getInstance().ensurePowerUp();
        
        if(algorithm == null)
            throw new IllegalArgumentException("algorithm is null");
        else if(    algorithm.equalsIgnoreCase("Hmac_SHA1") ||
                    algorithm.equalsIgnoreCase("HmacSHA1"))
        {
            // "Hmac_SHA1" and "HmacSHA1" both map to "HmacSHA1", the form checkAccess compares
            // against.
            macService = new MacService("HmacSHA1");
            engine = new hmac.HmacSha1();
        }
        else if(    algorithm.equalsIgnoreCase("Hmac_MD5") ||
                    algorithm.equalsIgnoreCase("HmacMD5")
                )
        {
            macService = new MacService("HmacMD5");
            engine = new hmac.HmacMd5();
        }    
        else if(    algorithm.equalsIgnoreCase("Hmac_MD2") ||
                    algorithm.equalsIgnoreCase("HmacMD2")
                )
        {
            macService = new MacService("HmacMD2");
            engine = new hmac.HmacMd2();
        }
        else if(    algorithm.equalsIgnoreCase("Hmac_MD4") ||
                    algorithm.equalsIgnoreCase("HmacMD4")
                )
        {
            macService = new MacService("HmacMD4");
            engine = new hmac.HmacMd4();
        }
        else if(    algorithm.equalsIgnoreCase("Hmac_HAS160") ||
                    algorithm.equalsIgnoreCase("HmacHAS160")
                )
        {
            macService = new MacService("HmacHAS160");
            engine = new hmac.HmacHas160();
        }
        else if(    algorithm.equalsIgnoreCase("Hmac_SHA256") ||
                    algorithm.equalsIgnoreCase("HmacSHA256")
                )
        {
            macService = new MacService("HmacSHA256");
            engine = new hmac.HmacSha256();
        }
        else if(    algorithm.equalsIgnoreCase("Hmac_SHA384") ||
                    algorithm.equalsIgnoreCase("HmacSHA384")
                )
        {
            macService = new MacService("HmacSHA384");
            engine = new hmac.HmacSha384();
        }
        else if(    algorithm.equalsIgnoreCase("Hmac_SHA512") ||
                    algorithm.equalsIgnoreCase("HmacSHA512")
                )
        {
            macService = new MacService("HmacSHA512");
            engine = new hmac.HmacSha512();
        }
        else
        { 
            throw new IllegalArgumentException("algorithm is invalid: "+algorithm);
        }
        
        macService.engine = engine;
        
        // set lock-hold-flags
        macService.selfTestLockHeld = Thread.holdsLock(CryptoStatus.selfTestLock);
        macService.accessLockHeld = Thread.holdsLock(CryptoStatus.accessLock);
        
        // Runs after the engine is attached, so a name that is recognized but not allowed in the
        // current status throws here.
        checkAccess(macService);

        return macService;
    }
    
    /**
     * ON_ERROR always throws; APPROVED_MODE admits HMAC over SHA-1, SHA-256, SHA-384, SHA-512 and
     * HAS-160 but not the MD variants; POWER_UP_TEST_PROCESSING admits only objects created under
     * a module lock; GENERAL_MODE admits all; every other status throws.
     */
    public static void checkAccess(MacService macService)
    {
        CryptoStatus.getInstance().ensurePowerUp();
        
        int status = CryptoStatus.getInstance().getStatus();
        String algo = macService.algorithmName;
        
        switch(status)
        {
            case CryptoStatus.ON_ERROR:
                throw new ApprovedModeException("access denied on ON_ERROR, " + CryptoStatus.getInstance().getStatusName());
            case CryptoStatus.APPROVED_MODE:
                if (algo.equals("HmacSHA1") ||
                    algo.equals("HmacSHA256") ||
                    algo.equals("HmacSHA384") ||
                    algo.equals("HmacSHA512") ||
                    algo.equals("HmacHAS160")
                   )
                {
                    return;
                }
                throw new ApprovedModeException("non-approved algorithm is denied on APPROVED_MODE");
            case CryptoStatus.POWER_UP_TEST_PROCESSING:
                if(macService.selfTestLockHeld || macService.accessLockHeld)
                {
                    return;
                }
                throw new ApprovedModeException("access denied on POWER_UP_TEST_PROCESSING");
            case CryptoStatus.GENERAL_MODE:
                return;
        }
        throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
    }
    
    public void init(final Key key)
    throws 
        InvalidAlgorithmParameterException
        , InvalidKeyException
    {
        checkAccess(this);
        
        // A null key is refused here, before it reaches the engine.
        if(key == null)
        {
            throw new IllegalArgumentException("secret-key is null");
        }
        
        engine.init(key, null);
        
        // Set only after engine.init returns, so a key the engine rejects leaves the object
        // uninitialized.
        opState = 1;
    }
    
 
    @Override
    public Object clone()
    throws CloneNotSupportedException
    {
        // The copy gets a cloned engine together with opState, so a keyed MAC yields a keyed copy
        // that is ready for doFinal.
        checkAccess(this);
        
        MacService retBf = new MacService(this.algorithmName);
        
        retBf.algorithmName = new StringBuffer(String.valueOf(this.algorithmName)).toString();
        retBf.opState = this.opState;
        retBf.engine = (MacEngine)(this.engine.clone());
        retBf.selfTestLockHeld = this.selfTestLockHeld;
        retBf.accessLockHeld = this.accessLockHeld;
        
        return retBf;
    }
    
    public byte[] doFinal(final byte[] input)
    {
        checkAccess(this);
        
        // Guards against use before init; once a key is set, repeated doFinal calls are allowed.
        if(opState == 0)
        {
            throw new IllegalArgumentException("object not initialized for secret-key");
        }
        
        // The whole array is fed at once, and the tag comes from the engine's doFinal right after.
        engine.update(input, 0, input.length);
        
        return engine.doFinal();
    }
}
