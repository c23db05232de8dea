/*
 * Tests Futures.addCallback, Futures.getDone and ThreadFactoryBuilder using a hand-made
 * ListenableFuture. Settable completes through its inner CompletableFuture, which hands the
 * registered listener to the given executor; with DIRECT the callback runs inside complete, so
 * results are checked on the next line.
 */
package async.futures;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class FuturesTest {

    /** The caller's ListenableFuture over a CompletableFuture. */
    static final class Settable<V> implements ListenableFuture<V> {
        final CompletableFuture<V> inner = new CompletableFuture<>();
        /**
         * Keeps the last listener registered so a test can run it by hand.
         */
        Runnable listener;
        public void addListener(Runnable listener, Executor executor) {
            this.listener = listener;
            // whenComplete runs the action at once if inner is already done, otherwise when it
            // completes.
            inner.whenComplete((v, t) -> executor.execute(listener));
        }
        public boolean cancel(boolean b) { return inner.cancel(b); }
        public boolean isCancelled() { return inner.isCancelled(); }
        public boolean isDone() { return inner.isDone(); }
        public V get() throws InterruptedException, ExecutionException { return inner.get(); }
        public V get(long t, TimeUnit u) throws InterruptedException, ExecutionException, TimeoutException {
            return inner.get(t, u);
        }
    }

    static final class Recorder implements FutureCallback {
        /**
         * Records successes as ok: plus the value and failures as the throwable itself, so
         * assertSame can check identity.
         */
        final List<Object> seen = new ArrayList<>();
        public void onSuccess(Object result) { seen.add("ok:" + result); }
        public void onFailure(Throwable t) { seen.add(t); }
    }

    /**
     * Runs each task on the calling thread before execute returns.
     */
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void callbackGetsValueFailureOrCancellation() {
        Settable<String> ok = new Settable<>();
        Recorder r1 = new Recorder();
        Futures.addCallback(ok, r1, DIRECT);
        assertTrue(r1.seen.isEmpty());
        ok.inner.complete("v");
        assertEquals(List.of("ok:v"), r1.seen);

        Settable<String> failed = new Settable<>();
        Recorder r2 = new Recorder();
        Futures.addCallback(failed, r2, DIRECT);
        IllegalStateException cause = new IllegalStateException("boom");
        failed.inner.completeExceptionally(cause);
        // The callback must receive the very cause passed in, not a wrapper.
        assertSame(cause, r2.seen.get(0));

        Settable<String> cancelled = new Settable<>();
        Recorder r3 = new Recorder();
        Futures.addCallback(cancelled, r3, DIRECT);
        cancelled.cancel(true);
        assertTrue(r3.seen.get(0) instanceof CancellationException);
    }

    @Test
    public void nullCallbackRefusedAndOnSuccessExceptionNotRouted() {
        Settable<String> f = new Settable<>();
        assertThrows(NullPointerException.class, () -> Futures.addCallback(f, null, DIRECT));

        List<Throwable> failures = new ArrayList<>();
        FutureCallback throwing = new FutureCallback() {
            public void onSuccess(Object result) { throw new IllegalArgumentException("in onSuccess"); }
            public void onFailure(Throwable t) { failures.add(t); }
        };
        // This executor drops the task, so completing f runs nothing; the saved listener is then
        // run by hand to see where the onSuccess exception goes.
        Futures.addCallback(f, throwing, r -> { });
        f.inner.complete("x");
        // The exception must escape the listener and never reach onFailure.
        assertThrows(IllegalArgumentException.class, () -> f.listener.run());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void getDoneRefusesPendingFuture() {
        Settable<String> f = new Settable<>();
        assertThrows(IllegalStateException.class, () -> Futures.getDone(f));
    }

    @Test
    public void threadFactoryNamesAndDaemon() {
        ThreadFactory tf = new ThreadFactoryBuilder().setNameFormat("worker-%d").setDaemon(true).build();
        Thread a = tf.newThread(() -> { });
        Thread b = tf.newThread(() -> { });
        // Numbering starts at 0 and rises by one per thread.
        assertEquals("worker-0", a.getName());
        assertEquals("worker-1", b.getName());
        assertTrue(a.isDaemon());
        // The bad format is expected to fail in setNameFormat itself, before any thread is made.
        assertThrows(java.util.IllegalFormatException.class, () -> new ThreadFactoryBuilder().setNameFormat("w-%s-%d"));
    }
}
