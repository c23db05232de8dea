/*
 * Declares where analytics events and user properties are sent, each keyed by an origin string,
 * and how a listener registers for an origin's events, getting an Unregisterer handle back.
 */
package analytics.bridge;

import android.os.Bundle;

/**
 * Where analytics events and user properties go, and where listeners for an origin register.
 */
public interface AnalyticsEventSink {

  void logEvent(String origin, String name, Bundle params);

  Unregisterer registerListener(String origin, EventListener listener);

  void setUserProperty(String origin, String name, Object value);

  /** Receives the events forwarded to a registered origin. */
  interface EventListener {
    void onEvent(String origin, String name, Bundle params);
  }

  /** The handle a registration returns. */
  interface Unregisterer {
  }
}
