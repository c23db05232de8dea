/*
 * Immutable carrier of whether data collection is on or off.
 */
package collection;

/**
 * Published when data collection is switched on or off.
 */
public class CollectionState {

    public final boolean enabled;

    public CollectionState(boolean enabled) {
        this.enabled = enabled;
    }
}
