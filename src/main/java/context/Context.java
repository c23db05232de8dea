package context;

/**
 * The context in which a failure is handled.
 */
public interface Context {
}
