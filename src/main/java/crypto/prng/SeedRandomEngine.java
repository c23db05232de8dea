/*
 * Sets the generator's cipher name to SEED; all the work is in BlockCipherRandomEngine.
 */
package crypto.prng;

/**
 * The approved generator with SEED as its G function.
 */
public class SeedRandomEngine extends BlockCipherRandomEngine {

    public SeedRandomEngine() {
        super("SEED");
    }
}
