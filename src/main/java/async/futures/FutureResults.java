/*
 * Waits for a future's result without giving up when the thread is interrupted.
 */
package async.futures;

import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class FutureResults {

    /**
     * The value of a done future, taken without being interrupted.
     */
    public static <V> V get(Future<V> future) throws ExecutionException {
        // Guava keeps waiting through an interrupt and sets the thread's interrupt flag again
        // before returning; a failed future surfaces as ExecutionException.
        return Uninterruptibles.getUninterruptibly(future);
    }
}
