/*
 * A checked exception that carries only a message and is passed to failure Handler
 * implementations.
 */
package failure;

/**
 * A checked failure that a Handler receives.
 */
public class Failure extends Exception {

    public Failure(String message) {
        super(message);
    }
}
