package async.futures;

/**
 * Base of Futures; it holds no members of its own.
 */
public abstract class FuturesBase {
}
