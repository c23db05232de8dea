/*
 * Wraps a KeyPairEngine behind a gate on the crypto module's status. getInstance maps an algorithm
 * name to an engine, records whether the calling thread holds either CryptoStatus lock, then runs
 * checkAccess. initialize, initializeWithRandom and generateKeyPair repeat that check on every
 * call. Call initialize or initializeWithRandom before generateKeyPair, because a null random is
 * refused.
 */
package approved.crypto;

import java.security.KeyPair;

public class ApprovedKeyPairGenerator {

	public final int keySize = 1024;
	
    public boolean selfTestLockHeld = false;
    public boolean accessLockHeld = false;

	public KeyPairEngine engine = null;
	public ApprovedRandom random = null;
	public String algorithm;
	
	public ApprovedKeyPairGenerator(final String algorithm) {
		this.algorithm = algorithm;
	}

    /**
     * A null algorithm throws NullPointerException here; names match regardless of case, but the
     * stored name is the fixed upper-case form, as in ApprovedRandom.
     */
    public static ApprovedKeyPairGenerator getInstance(final String algorithm) {
    	CryptoStatus status = CryptoStatus.getInstance();
    	status.ensurePowerUp();
    	ApprovedKeyPairGenerator keyPairGenerator = null;
    	if (algorithm.equalsIgnoreCase("RSA")) {
    		keyPairGenerator = new ApprovedKeyPairGenerator("RSA");
    		keyPairGenerator.engine = new crypto.rsa.RsaKeyPairEngine();
        }
		else if (algorithm.equalsIgnoreCase("LANNORIX")) {
			keyPairGenerator = new ApprovedKeyPairGenerator("LANNORIX");
			keyPairGenerator.engine = new lannorix.LannorixKeyPairGenerator();
		}
		else 
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm);

    	// The lock flags are captured once here, so later calls judge POWER_UP_TEST_PROCESSING by
    	// the locks the creating thread held, not the current thread's.
    	keyPairGenerator.selfTestLockHeld = Thread.holdsLock(CryptoStatus.selfTestLock);
    	keyPairGenerator.accessLockHeld = Thread.holdsLock(CryptoStatus.accessLock);
    	
    	checkAccess(keyPairGenerator);
        
    	return keyPairGenerator;
    }


    public static void checkAccess(ApprovedKeyPairGenerator kpg) {
    	CryptoStatus status = CryptoStatus.getInstance();
    	status.ensurePowerUp();

    	int st = status.getStatus();
    	String algorithm = kpg.algorithm;


    	// The first pass rejects ON_ERROR, unknown states, and the self-test phase unless a lock
    	// flag is set; the second pass then limits APPROVED_MODE to the listed names.
    	switch (st) {
    		case CryptoStatus.GENERAL_MODE:
    		case CryptoStatus.APPROVED_MODE:
    			break;
    		case CryptoStatus.POWER_UP_TEST_PROCESSING:
    			if (kpg.selfTestLockHeld || kpg.accessLockHeld)
    				break;
    			throw new ApprovedModeException("access denied on POWER_UP_TEST_PROCESSING");
    		case CryptoStatus.ON_ERROR:
				throw new ApprovedModeException("access denied on ON_ERROR, " + status.getStatusName());
			default:
    			throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
    	}

    	// LANNORIX is not listed, so in APPROVED_MODE only RSA passes.
    	if (st == CryptoStatus.APPROVED_MODE) {
			if (algorithm.equals("RSA") || algorithm.equals("RSA-OAEP"))
				return;
			throw new ApprovedModeException("non-approved algorithm is denied on APPROVED_MODE");
		}

    }

    public void initialize(int keysize) {
    		checkAccess(this);
    		// The default generator is DSA-RNG-SHA1, so this throws if ApprovedRandom's own access
    		// check refuses it.
    		this.random = ApprovedRandom.getInstance("DSA-RNG-SHA1");
    		initializeWithRandom(keysize, random);
    	}

		public void initializeWithRandom(int keysize, ApprovedRandom random) {
			checkAccess(this);
			this.random = random;

			engine.initialize(keysize, random);
		}

    	public KeyPair generateKeyPair() {
    		checkAccess(this);
			// Both names getInstance can produce are covered, so every instance needs a non-null
			// random assigned before it can generate.
			if( (algorithm.equals("RSA") || algorithm.equals("LANNORIX")) && random == null ) {
				throw new IllegalArgumentException("Approved-PRNG not assigned");
			}
			else {
				return engine.generateKeyPair();
			}
    	}

}
