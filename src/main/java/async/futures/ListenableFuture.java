/*
 * A Future that can also run listeners on a given executor.
 */
package async.futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture <V> extends Future <V> {
    void addListener(Runnable listener, Executor executor);
}
