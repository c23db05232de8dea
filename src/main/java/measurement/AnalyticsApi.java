/*
 * A pass-through to the zzed client: each method forwards its arguments unchanged. No
 * EventValidator rule is applied here, so the client decides what is logged, stored or delivered.
 */
package measurement;

import analytics.bridge.AnalyticsEventSink.EventListener;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzed;

/**
 * The measurement client's API, handing on to the client.
 */
public class AnalyticsApi {

    public final zzed client;

    public AnalyticsApi(zzed client) {
        this.client = client;
    }

    public void logEvent(String origin, String name, Bundle params) {
        client.logEvent(origin, name, params);
    }

    public void setUserProperty(String origin, String name, Object value) {
        client.setUserProperty(origin, name, value);
    }

    public void setMeasurementEnabled(boolean enabled) {
        client.setMeasurementEnabled(enabled);
    }

    /**
     * Listeners go straight to the client; ClxEventHandler and FiamEventHandler register through
     * this method.
     */
    public void registerOnMeasurementEventListener(EventListener listener) {
        client.registerListener(listener);
    }
}
