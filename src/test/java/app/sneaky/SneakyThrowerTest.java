/*
 * Checks that handle rethrows the exact Failure instance it was given, not a wrapper, when null is
 * passed as the second argument.
 */
package app.sneaky;

import static org.junit.Assert.*;

import failure.Failure;
import org.junit.Test;

public class SneakyThrowerTest {

    @Test
    public void rethrowsTheSameCheckedFailure() {
        Failure failure = new Failure("checked");
        try {
            new SneakyThrower().handle(failure, null);
            fail("nothing thrown");
        } catch (Throwable t) {
            assertSame(failure, t);
        }
    }
}
