/*
 * Attaches the listener directly to the AnalyticsApi at construction, with no filtering; the
 * instance keeps no state.
 */
package handlers;

import analytics.bridge.AnalyticsEventSink.EventListener;
import measurement.AnalyticsApi;

/**
 * Registers with the AnalyticsApi and forwards every logged event to the listener.
 */
public class ClxEventHandler {

  public ClxEventHandler(AnalyticsApi api, EventListener listener) {
    api.registerOnMeasurementEventListener(listener);
  }
}
