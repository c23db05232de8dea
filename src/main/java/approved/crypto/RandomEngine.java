/*
 * The byte source that ApprovedRandom seeds through setSeed and fills through nextBytes.
 */
package approved.crypto;

public abstract class RandomEngine {
	public abstract void seed(byte[] seed);
	public abstract void generate(byte[] bytes);
}
