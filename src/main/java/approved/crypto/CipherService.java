/*
 * Wraps a cipher engine and gates each operation on the shared module status held by CryptoStatus.
 * getInstance turns the requested name into a fixed algorithm name and engine by case-insensitive
 * prefix matching, and passes the mode and padding of an "algorithm/mode/padding" string to the
 * engine. It records whether the calling thread holds the self-test or access lock, then runs
 * checkAccess. init or initWithParams must set opMode before update or doFinal will run, and every
 * call repeats checkAccess, so a status change after construction takes effect on the next call.
 */
package approved.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CipherService
{
    /**
     * Holds the fixed name chosen in getInstance, such as "DES-EDE" for a request of
     * "DESede/CBC/PKCS5Padding", not the caller's string; checkAccess compares this value against
     * the approved list.
     */
    public String algorithmName = null;

    public CipherEngine engine;
    
    /**
     * Stays 0 until an init succeeds, and afterwards holds only Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE, because wrap and unwrap modes are folded into these two before being
     * stored.
     */
    public int opMode = 0;
    /**
     * Both flags are set once in getInstance and never refreshed, so an object created inside the
     * self-test is still admitted during POWER_UP_TEST_PROCESSING on later calls.
     */
    public boolean selfTestLockHeld = false;
    public boolean accessLockHeld = false;
    
    public CipherService(String _algorithmName)
    {
        algorithmName = _algorithmName;
    }
    
    public static CipherService getInstance(String algorithm)
    {
        CipherService service = null;
        CipherEngine engine = null;
        
        // On the very first use this runs the power-up self-test, so the status has moved past
        // INITIALIZED before the engine is chosen.
        CryptoStatus.getInstance().ensurePowerUp();
        
        if(algorithm == null)
        {
            throw new IllegalArgumentException("algorithm is null");
        }
        else if(algorithm.toUpperCase().startsWith("SEED"))
        {
            // Matching is by prefix on the upper-cased name, so "seed/CBC/PKCS5Padding" and even
            // "SEEDX" both select SEED.
            service = new CipherService("SEED");
            engine = new cipher.SeedCipher();
        }
        else if(algorithm.toUpperCase().startsWith("ARIA"))
        {
            service = new CipherService("ARIA");
            engine = new cipher.AriaCipher();
        }
        else if(algorithm.toUpperCase().startsWith("AES"))
        {
            service = new CipherService("AES");
            engine = new cipher.AesCipher();
        }
        else if(algorithm.toUpperCase().startsWith("DES-EDE") ||
                algorithm.toUpperCase().startsWith("DESEDE"))
        {
            service = new CipherService("DES-EDE");
            engine = new cipher.TripleDesCipher();
        }
        else if(algorithm.toUpperCase().startsWith("DES"))
        {
            // Reached only when neither triple-DES prefix matched; "DESEDE" also starts with
            // "DES", so testing DES first would send triple-DES requests to the single-DES engine.
            service = new CipherService("DES");
            engine = new cipher.DesEngine();
        }
        else if(algorithm.toUpperCase().startsWith("RC2"))
        {
            service = new CipherService("RC2");
            engine = new cipher.Rc2Cipher();
        }
        else if(algorithm.toUpperCase().startsWith("RC4"))
        {
            service = new CipherService("RC4");
            engine = new cipher.Rc4Cipher();
        }
        else if(algorithm.toUpperCase().startsWith("RSA-OAEP"))
        {
            service = new CipherService("RSA-OAEP");
            engine = new crypto.rsa.OaepCipher();
        }
        else if(algorithm.toUpperCase().startsWith("RSA"))
        {
            // Comes after the RSA-OAEP test for the same reason: "RSA-OAEP" also starts with
            // "RSA".
            service = new CipherService("RSA");
            engine = new crypto.rsa.RsaCipher();
        }

        else
        {
            throw new IllegalArgumentException("algorithm is invalid: "+algorithm);
        }

        service.engine = engine;
        
        // Parse algorithm name for mode and padding
        // alright format
        //   1. algorithm
        //   2. algorithm/mode/padding
        int sep1st = algorithm.indexOf("/");
        if(sep1st < 0)
        {
            // ignore separater, not use opmode and padding
        }
        else
        {
            // For "AES/CBC/PKCS5Padding", sep1st is 3 and sep2nd is 7, so the mode is "CBC" and
            // the padding is "PKCS5Padding", both in the caller's original case.
            int sep2nd = algorithm.indexOf("/",sep1st+1);
            if(sep2nd < 0)
            {
                // A single slash, as in "AES/CBC", is rejected; extra slashes are not, so
                // "AES/CBC/PKCS5Padding/x" passes "PKCS5Padding/x" to setPadding.
                throw new IllegalArgumentException("algorithm-transformation is invalid: "+algorithm);
            }
            else
            {
                try
                {
                    String mode = algorithm.substring(sep1st+1,sep2nd);
                    String padding = algorithm.substring(sep2nd+1);
                    
                    service.engine.setMode(mode);
                    service.engine.setPadding(padding);
                }
                catch(Exception e)
                {
                    // Any exception from setMode or setPadding is rethrown as
                    // IllegalArgumentException, with the formatted cause added to the message.
                    throw new IllegalArgumentException("algorithm-transformation is invalid: "+algorithm+"\n<caused> "+util.ThrowableFormatter.format(e));
                }
            }
        }

        // set lock-hold-flags
        service.selfTestLockHeld = Thread.holdsLock(CryptoStatus.selfTestLock);
        // Thread.holdsLock reports only on the current thread and only at this moment.
        service.accessLockHeld = Thread.holdsLock(CryptoStatus.accessLock);
        
        // Runs last, so a name that is recognized but not allowed in the current status throws
        // here, after the engine has been built.
        checkAccess(service);

        return service;
    }
    
    /**
     * Decides by status: ON_ERROR always throws; APPROVED_MODE admits only SEED, ARIA and
     * RSA-OAEP, so AES throws there; POWER_UP_TEST_PROCESSING admits only objects created while
     * holding a module lock; GENERAL_MODE admits every algorithm.
     */
    public static void checkAccess(CipherService service)
    {
        CryptoStatus.getInstance().ensurePowerUp();
        
        int status = CryptoStatus.getInstance().getStatus();
        String algo = service.algorithmName;
        
        switch(status)
        {
            case CryptoStatus.ON_ERROR:
                throw new ApprovedModeException("access denied on ON_ERROR, " + CryptoStatus.getInstance().getStatusName());
            case CryptoStatus.APPROVED_MODE:
                if (algo.equals("SEED") ||
                    algo.equals("ARIA") ||
                    algo.equals("RSA-OAEP")
                   )
                {
                    return;
                }
                throw new ApprovedModeException("non-approved algorithm is denied on APPROVED_MODE");
            case CryptoStatus.POWER_UP_TEST_PROCESSING:
                if(service.selfTestLockHeld || service.accessLockHeld)
                {
                    return;
                }
                throw new ApprovedModeException("access denied on POWER_UP_TEST_PROCESSING");
            case CryptoStatus.GENERAL_MODE:
                return;                
        }
        // INITIALIZED, POWER_UP_TEST_OK and any other status value fall out of the switch and end
        // here.
        throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
    }
    
    public final void init(int _opMode, Key key)
    throws
        CloneNotSupportedException,
        InvalidKeyException
    {
        // Access is checked before the argument, so a call made in a denied status throws
        // ApprovedModeException even when the mode is invalid.
        checkAccess(this);
        
        if(    _opMode == Cipher.ENCRYPT_MODE
            || _opMode == Cipher.DECRYPT_MODE
            || _opMode == Cipher.WRAP_MODE
            || _opMode == Cipher.UNWRAP_MODE
          )
        {
            // alright
        }
        else
        {
            throw new IllegalArgumentException("invalid opMode : "+_opMode);
        }
        
        if(_opMode == Cipher.WRAP_MODE)
        {
            // Wrap and unwrap run on the engine as plain encryption and decryption; the stored
            // opMode never records that a wrap mode was asked for.
            _opMode = Cipher.ENCRYPT_MODE;
        }
        else if(_opMode == Cipher.UNWRAP_MODE)
        {
            _opMode = Cipher.DECRYPT_MODE;
        }
        
        engine.init(_opMode, key, null);
        // Assigned only after engine.init returns, so an init that throws leaves the previous
        // opMode, and therefore the previous usability, in place.
        opMode = _opMode;
    }
    
    public final void initWithParams(
            final int _opMode
            , final Key key
            , final AlgorithmParameterSpec params
            )
    throws
        CloneNotSupportedException
        , InvalidAlgorithmParameterException
        , InvalidKeyException
    {
        checkAccess(this);
        
        if(    _opMode == Cipher.ENCRYPT_MODE
            || _opMode == Cipher.DECRYPT_MODE
            || _opMode == Cipher.WRAP_MODE
            || _opMode == Cipher.UNWRAP_MODE
          )
        {
            // alright
        }
        else
        {
            throw new IllegalArgumentException("invalid opMode : "+_opMode);
        }
        
        // A local copy is needed because the parameter is final; the folded value goes to the
        // engine and then to the field.
        int opMode = _opMode;
        if(opMode == Cipher.WRAP_MODE)
        {
            opMode = Cipher.ENCRYPT_MODE;
        }
        else if(opMode == Cipher.UNWRAP_MODE)
        {
            opMode = Cipher.DECRYPT_MODE;
        }
        
        engine.initWithParams(opMode, key, params, null);
        // Assigned only after the engine accepts the key and parameters, as in init.
        this.opMode = opMode;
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
    
    /**
     * Wrap the passed-in key to a byte array.
     * @param key The key to be wrapped.
     * @return The wrapped key as a byte array.
     * @throws IllegalBlockSizeException
     */
    public byte[] wrapKey(Key key)
    throws
        CloneNotSupportedException
        , IllegalBlockSizeException
    {
        checkAccess(this);
        // Only SEED, ARIA and RSA-OAEP may wrap, whatever the status; this method does not look at
        // opMode.
        if (algorithmName.equals("SEED") == false && 
            algorithmName.equals("ARIA") == false && 
            algorithmName.equals("RSA-OAEP") == false)
        {
            throw new RuntimeException("not Supported... this Algorithm " + algorithmName);
        }
        else
        {
            // With RSA-OAEP, asymmetric keys are refused, so only other key types reach
            // engine.wrap.
            if (algorithmName.equals("RSA-OAEP") == true &&
                (key instanceof PrivateKey || key instanceof PublicKey))
            {
                throw new RuntimeException("not Supported...Asymmetric Key wrap with RSA");
            }
        }
        
        return engine.wrap(key);
    }
    
    public final byte[] doFinal(
            byte[] input
            , int inOffset
            , int inLen
            )
    throws 
        CloneNotSupportedException
        , BadPaddingException
        , IllegalBlockSizeException
        {
        checkAccess(this);
        // opMode is still 0 until init or initWithParams has succeeded, and that is the only case
        // this check rejects.
        if(    opMode == Cipher.ENCRYPT_MODE
            || opMode == Cipher.DECRYPT_MODE
          )
        {
            // alright
        }
        else
        {
            throw new IllegalArgumentException("object not initialized");
        }
        
        // Bounds of input, inOffset and inLen are left to the engine.
        return engine.doFinal(input, inOffset, inLen);
    }
    
    public final byte[] doFinal(
            byte[] input
    )
    throws 
        CloneNotSupportedException
        , BadPaddingException
        , IllegalBlockSizeException
        {
        checkAccess(this);
        if(    opMode == Cipher.ENCRYPT_MODE
            || opMode == Cipher.DECRYPT_MODE
          )
        {
            // alright
        }
        else
        {
            throw new IllegalArgumentException("object not initialized");
        }
        
        // Processes the whole array, the same as the ranged overload with offset 0 and length
        // input.length.
        return engine.doFinal(input, 0, input.length);
    }
    
    public final byte[] update(
            byte[] input
            , int inOffset
            , int inLen
            )
    throws CloneNotSupportedException
    {
        checkAccess(this);
        if(    opMode == Cipher.ENCRYPT_MODE
            || opMode == Cipher.DECRYPT_MODE
          )
        {
            // alright
        }
        else
        {
            throw new IllegalArgumentException("object not initialized");
        }
        
        // Returns whatever output the engine has ready for this chunk; completing the operation is
        // left to doFinal.
        return engine.update(input, inOffset, inLen);
    }
}
