/*
 * Delivers a listenable future's outcome to a callback. addCallback registers a CallbackRunnable
 * as the future's listener; when that listener runs on the given executor, it reads the finished
 * value through getDone and calls either onSuccess or onFailure.
 */
package async.futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends FuturesBase {

    public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
        // A null callback fails here, at registration, rather than later on the executor's thread.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunnable(future, callback), executor);
    }

    public static final class CallbackRunnable<V> implements Runnable {
        public final Future future;
        public final FutureCallback callback;
        public CallbackRunnable(Future future, FutureCallback callback) {
            this.future = future;
            this.callback = callback;
        }
        @Override
        public void run() {
            Future<V> localFuture = future;
            V value;
            try {
                value = getDone(localFuture);
            } catch (ExecutionException e) {
                callback.onFailure(e.getCause());
                return;
            } catch (Throwable t) {
                callback.onFailure(t);
                return;
            }
            // This call sits outside the try, so an exception thrown by onSuccess propagates
            // instead of being reported to onFailure.
            callback.onSuccess(value);
        }
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(callback).toString();
        }
    }

    public static <V> V getDone(Future<V> future) throws ExecutionException {
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return FutureResults.get(future);
    }
}
