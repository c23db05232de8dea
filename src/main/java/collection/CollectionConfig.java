/*
 * Wraps a nullable default: null means no default was configured, and otherwise the Boolean is the
 * default itself.
 */
package collection;

/**
 * The app's optional default for data collection; collection is configured when one is given.
 */
public class CollectionConfig {

    public final Boolean defaultEnabled;

    public CollectionConfig(Boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
    }

    public boolean isCollectionConfigured() {
        return defaultEnabled != null;
    }

    public boolean isDefaultEnabled() {
        // False both for FALSE and for null, so an unconfigured default reads as disabled.
        return Boolean.TRUE.equals(defaultEnabled);
    }
}
