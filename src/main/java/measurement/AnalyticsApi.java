package measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzed;

/**
 * The measurement client's API, handing on to the client.
 */
public class AnalyticsApi {

    /** Told of each event the client logs. */
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params);
    }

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

    public void registerOnMeasurementEventListener(OnEventListener listener) {
        client.registerListener(listener);
    }
}
