/*
 * Receives an asynchronous task's outcome: its result, or the throwable that ended it.
 */
package async.futures;

public interface FutureCallback {
    void onSuccess(Object result);
    void onFailure(Throwable t);
}
