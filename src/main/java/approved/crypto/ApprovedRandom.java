/*
 * A SecureRandom subclass whose output and seeding go to a RandomEngine chosen by name, with every
 * use gated on CryptoStatus. getInstance matches four names regardless of case, stores the fixed
 * upper-case name, records whether the thread holds the self-test or access lock, and checks
 * access. clone, nextBytes and setSeed run the same check on every call. Inherited SecureRandom
 * helpers such as nextInt get their bytes through the nextBytes override.
 */
package approved.crypto;

import java.security.SecureRandom;

public class ApprovedRandom extends SecureRandom {

	public RandomEngine engine = null;

	public String algorithm;

	public boolean selfTestLockHeld = false;
	public boolean accessLockHeld = false;

	public boolean initialized = false;

	public ApprovedRandom(final String algorithm) {
		this.algorithm = algorithm;
	}

	public static ApprovedRandom getInstance(final String algorithm) {
		CryptoStatus.getInstance().ensurePowerUp();
		ApprovedRandom rng = null;
		if (algorithm == null)
			throw new IllegalArgumentException("algorithm is null");
		if (algorithm.equalsIgnoreCase("DSA-RNG-SHA1")) {
			rng = new ApprovedRandom("DSA-RNG-SHA1");
			rng.engine = new crypto.prng.Sha1RandomGenerator();
		}
		else if (algorithm.equalsIgnoreCase("DSA-RNG-ARIA")) {
			rng = new ApprovedRandom("DSA-RNG-ARIA");
			rng.engine = new crypto.prng.AriaRandomEngine();
		}
		else if(algorithm.equalsIgnoreCase("DSA-RNG-SEED")) {
			rng = new ApprovedRandom("DSA-RNG-SEED");
			rng.engine = new crypto.prng.SeedRandomEngine();
		}
		else if(algorithm.equalsIgnoreCase("LANNORIX-RNG-HAS160")) {
			rng = new ApprovedRandom("LANNORIX-RNG-HAS160");
			rng.engine = new crypto.prng.Has160RandomGenerator();
		}
		else
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
		
		// These flags are taken at creation and copied into clones, so a clone keeps the
		// original's permission during the self-test phase.
		rng.selfTestLockHeld = Thread.holdsLock(CryptoStatus.selfTestLock);
		rng.accessLockHeld = Thread.holdsLock(CryptoStatus.accessLock);

		checkAccess(rng);

		return rng;
	}

	/**
	 * Throws unless the current module state allows use of the given generator.
	 */
	public static void checkAccess(ApprovedRandom rng) {
		CryptoStatus.getInstance().ensurePowerUp();
		int status = CryptoStatus.getInstance().getStatus();
		String algorithm = rng.algorithm;
		switch (status) {
		case CryptoStatus.GENERAL_MODE:
		case CryptoStatus.APPROVED_MODE:
			break;
		case CryptoStatus.POWER_UP_TEST_PROCESSING:
			if (rng.selfTestLockHeld || rng.accessLockHeld)
				break;
			throw new ApprovedModeException("access denied on POWER_UP_TEST_PROCESSING");
		case CryptoStatus.ON_ERROR:
			throw new ApprovedModeException("access denied on ON_ERROR, " + CryptoStatus.getInstance().getStatusName());
		default:
			throw new ApprovedModeException("GENERAL_MODE or APPROVED_MODE required");
		}

		// All four names that getInstance produces are listed, so any generator it built passes
		// this step in APPROVED_MODE.
		if (status == CryptoStatus.APPROVED_MODE) {
			if (algorithm.equals("DSA-RNG-SHA1")||algorithm.equals("DSA-RNG-ARIA")||algorithm.equals("DSA-RNG-SEED")||algorithm.equals("LANNORIX-RNG-HAS160"))
				return;
			throw new ApprovedModeException("non-approved algorithm is denied on APPROVED_MODE");
		}
	}

	@Override
	public Object clone() {
		checkAccess(this);

		ApprovedRandom rng = new ApprovedRandom(algorithm);
		// The clone shares this engine object rather than getting a new one, and the copied flags
		// give it the same checkAccess result.
		rng.engine = this.engine;
		rng.algorithm = new StringBuffer().append(algorithm).toString();
		rng.selfTestLockHeld = this.selfTestLockHeld;
		rng.accessLockHeld = this.accessLockHeld;
		
		return rng;
	}
	
	@Override
	public synchronized void nextBytes(byte[] bytes) {
		checkAccess(this);

		// Empty buffers are rejected; a null buffer throws NullPointerException here.
		if(bytes.length < 1 ){
			throw new RuntimeException("output buffer is too short");
		}
		else {
			engine.generate(bytes);
		}
	}
	
	@Override
	public synchronized void setSeed(byte[] seed){
		checkAccess(this);

		engine.seed(seed);
	}
	
}
