/*
 * Stand-in for Google's measurement client (the analytics backend, which is not rebuilt): it keeps
 * the events and user properties that reach it while measurement is enabled, and tells the
 * registered listeners of each event it keeps.
 */
package com.google.android.gms.internal.measurement;

import analytics.bridge.AnalyticsEventSink.EventListener;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import measurement.AnalyticsApi;

public class zzed {

    /** One logged event: origin, name and params. */
    public static final class LoggedEvent {
        public final String origin;
        public final String name;
        public final Bundle params;

        LoggedEvent(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }

    public final List<LoggedEvent> events = new CopyOnWriteArrayList<>();
    public final Map<String, Object> userProperties = new ConcurrentHashMap<>();
    public final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    public volatile boolean measurementEnabled;

    zzed(Bundle options) {
        measurementEnabled = options == null || options.getBoolean("dataCollectionDefaultEnabled", true);
    }

    /** The client; the three strings (app id, origin, measurement id) are not used here. */
    public static zzed zza(Context context, String appId, String origin, String measurementId, Bundle options) {
        return new zzed(options);
    }

    /** The client's API. */
    public AnalyticsApi zzb() {
        return new AnalyticsApi(this);
    }

    public void logEvent(String origin, String name, Bundle params) {
        if (!measurementEnabled) {
            return;
        }
        events.add(new LoggedEvent(origin, name, params));
        for (EventListener listener : listeners) {
            listener.onEvent(origin, name, params);
        }
    }

    public void setUserProperty(String origin, String name, Object value) {
        if (measurementEnabled) {
            userProperties.put(name, value);
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }
}
