/*
 * Sets the generator's cipher name to ARIA; all the work is in BlockCipherRandomEngine.
 */
package crypto.prng;

/**
 * The approved generator with ARIA as its G function.
 */
public class AriaRandomEngine extends BlockCipherRandomEngine {

    public AriaRandomEngine() {
        super("ARIA");
    }
}
