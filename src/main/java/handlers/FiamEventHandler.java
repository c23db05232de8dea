/*
 * Wraps the listener in a filter that drops events whose origin is exactly "fiam". A null origin
 * is still forwarded, because "fiam".equals(null) is false.
 */
package handlers;

import analytics.bridge.AnalyticsEventSink.EventListener;
import measurement.AnalyticsApi;

/**
 * Registers with the AnalyticsApi and forwards to the listener the logged events of origins other
 * than "fiam".
 */
public class FiamEventHandler {

  public FiamEventHandler(AnalyticsApi api, EventListener listener) {
    api.registerOnMeasurementEventListener((origin, name, params) -> {
      if (!"fiam".equals(origin)) {
        listener.onEvent(origin, name, params);
      }
    });
  }
}
