package handlers;

import analytics.bridge.AnalyticsEventSink.EventListener;
import measurement.AnalyticsApi;

/**
 * Registers with the AnalyticsApi and forwards every logged event to the listener.
 */
public class ClxEventHandler {

  public final EventListener listener;

  public ClxEventHandler(AnalyticsApi api, EventListener listener) {
    this.listener = listener;
    api.registerOnMeasurementEventListener(listener::onEvent);
  }
}
