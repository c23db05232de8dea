package app.sneaky;

import failure.Failure;
import failure.Handler;

import context.Context;

/**
 * The sneaky application exception thrower
 */
public final class SneakyThrower implements Handler
{
    @Override
    @SuppressWarnings("unchecked")
    public Object handle(Failure failure, Context c)
    {
        // Binding T to RuntimeException satisfies the compiler; the cast is erased at runtime, so
        // any failure, checked or not, propagates unchanged.
        SneakyThrower.<RuntimeException>throw0(failure);
        // The following instruction is unreachable, but mandatory
        return null;
    }

    private static <T extends Throwable> RuntimeException throw0(Throwable e) throws T
    {
        throw (T)e;
    }
}
