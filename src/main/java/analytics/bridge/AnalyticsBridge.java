/*
 * Forwards analytics events and user properties from named origins to an AnalyticsApi, and drops
 * any call that EventValidator rejects. getInstance builds one shared bridge under a lock on the
 * class. When collection is configured, it puts the default-enabled flag in the bundle and
 * subscribes to CollectionState events, which switch measurement on the delegate. registerListener
 * keeps at most one handler per origin in a concurrent map, and only the "fiam" and "clx" origins
 * get one.
 */
package analytics.bridge;

import events.EventBus;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzed;

import collection.CollectionConfig;
import collection.CollectionState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import handlers.ClxEventHandler;
import handlers.EventValidator;
import handlers.FiamEventHandler;
import measurement.AnalyticsApi;

/**
 * Bridge implementation of the AnalyticsEventSink that delegates to an AnalyticsApi instance.
 */
public class AnalyticsBridge implements AnalyticsEventSink {

  // The singleton instance, stored as an AnalyticsEventSink so that it can be obtained from the
  // `getInstance` static method.
  public static volatile AnalyticsEventSink instance;

  /**
   * Every event and user property that passes validation reaches this API; the constructor rejects
   * null.
   */
  public final AnalyticsApi delegate;

  // Map of origin to event handlers (fiam and clx).
  public final Map handlers;

  public AnalyticsBridge(AnalyticsApi delegate) {
    Preconditions.checkNotNull(delegate);
    this.delegate = delegate;
    this.handlers = new ConcurrentHashMap();
  }

  /** Returns the shared instance, creating it on first use. */
  public static AnalyticsEventSink getInstance(
      CollectionConfig collectionConfig,
          Context context, EventBus eventBus) {

    Preconditions.checkNotNull(collectionConfig);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(eventBus);
    Preconditions.checkNotNull(context.getApplicationContext());

    // The first check skips the lock once the bridge exists, and the second stops two racing
    // threads from both building one. Because the field is volatile, other threads see the
    // finished object.
    if (instance == null) {
      synchronized (AnalyticsBridge.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (collectionConfig.isCollectionConfigured()) {
            // Runnable::run delivers each state change on the thread that publishes it. The
            // callback takes the same class lock before reading instance.
            eventBus.subscribe(
                CollectionState.class,
                Runnable::run,
                    (event) -> {
              boolean enabled = ((CollectionState) event.getData()).enabled;
              synchronized (AnalyticsBridge.class) {
                ((AnalyticsBridge) Preconditions.checkNotNull(instance)).delegate.setMeasurementEnabled(enabled);
              }
            });
            // The flag is written only when a configuration exists; otherwise the bundle stays
            // empty.
            bundle.putBoolean("dataCollectionDefaultEnabled", collectionConfig.isDefaultEnabled());
          }

          instance =
                  new AnalyticsBridge(
                  zzed.zza(
                  context,
                  null,
                  null,
                  null,
                  bundle).zzb());
        }
      }
    }

    return instance;
  }

  @Override
  public void logEvent(
      String origin, String name, Bundle params) {
    // A null params becomes an empty Bundle, so the validators and the delegate never receive
    // null.
    if (params == null) {
      params = new Bundle();
    }

    if (!EventValidator.isOriginValid(origin)) {
      return;
    }

    if (!EventValidator.isParamsValid(name, params)) {
      return;
    }
    if (!EventValidator.isEventValid(origin, name, params)) {
      return;
    }

    // Truncation runs only after all three checks pass, and the delegate gets the same Bundle
    // object that truncate was given.
    EventValidator.truncate(origin, name, params);
    delegate.logEvent(origin, name, params);
  }

  @Override
  public Unregisterer registerListener(String origin, EventListener eventListener) {
    Preconditions.checkNotNull(eventListener);
    if (!EventValidator.isOriginValid(origin)) {
      return null;
    }
    // A second registration for an origin that already has a handler returns null and keeps the
    // first handler.
    if (hasHandler(origin)) {
      return null;
    }
    AnalyticsApi api = this.delegate;
    Object handler;
    if ("fiam".equals(origin)) {
      handler = new FiamEventHandler(api, eventListener);
    } else if ("clx".equals(origin)) {
      handler = new ClxEventHandler(api, eventListener);
    } else {
      handler = null;
    }
    // Unknown origins leave handler null and return null without touching the map.
    if (handler != null) {
      handlers.put(origin, handler);
      return new Unregisterer() {};
    }
    return null;
  }

  @Override
  public void setUserProperty(
      String origin, String name, Object value) {
    if (!EventValidator.isOriginValid(origin)) {
      return;
    }

    if (!EventValidator.isUserPropertyValid(origin, name)) {
      return;
    }

    delegate.setUserProperty(origin, name, value);
  }

  /**
   * Returns false for the empty string; otherwise true only when the map holds a non-null handler
   * for the origin.
   */
  public final boolean hasHandler(String origin) {
    return !origin.isEmpty() && handlers.containsKey(origin) && handlers.get(origin) != null;
  }
}
