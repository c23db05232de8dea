/*
 * Robolectric tests for AnalyticsBridge, the single sink that hands events and user properties to
 * a zzed client. They check that it is built once, drops invalid names and parameters, gives
 * listeners to only some origins, and turns measurement off and on from CollectionState events on
 * the EventBus.
 */
package analytics.bridge;

import static org.junit.Assert.*;

import android.os.Bundle;

import collection.CollectionConfig;
import collection.CollectionState;
import com.google.android.gms.internal.measurement.zzed;
import events.Event;
import events.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    EventBus bus;
    AnalyticsEventSink sink;
    zzed client;

    @Before
    public void bridge() {
        // Clears the cached bridge so that each test gets a fresh one on a new bus; the tests then
        // read the calls the client recorded directly.
        AnalyticsBridge.instance = null;
        bus = new EventBus();
        sink = AnalyticsBridge.getInstance(new CollectionConfig(true), RuntimeEnvironment.getApplication(), bus);
        client = ((AnalyticsBridge) sink).delegate.client;
    }

    static Bundle params(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    @Test
    public void bridgeIsBuiltOncePerProcess() {
        // A second call with another config returns the same bridge, so only the first config
        // counts.
        assertSame(sink, AnalyticsBridge.getInstance(new CollectionConfig(null), RuntimeEnvironment.getApplication(), bus));
        assertTrue(client.measurementEnabled);
        // Reset again so that a bridge built with collection off can be checked.
        AnalyticsBridge.instance = null;
        AnalyticsEventSink off = AnalyticsBridge.getInstance(new CollectionConfig(false), RuntimeEnvironment.getApplication(), new EventBus());
        assertFalse(((AnalyticsBridge) off).delegate.client.measurementEnabled);
    }

    @Test
    public void validEventsReachTheClientAndInvalidOnesAreDropped() {
        // A 150-character value is cut to 100, and null params arrive as an empty Bundle.
        sink.logEvent("app", "purchase", params("item", "x".repeat(150)));
        sink.logEvent("app", "opened", null);
        assertEquals(2, client.events.size());
        assertEquals("purchase", client.events.get(0).name);
        assertEquals(100, client.events.get(0).params.getString("item").length());
        assertTrue(client.events.get(1).params.isEmpty());

        // Each of these breaks a rule: empty origin, firebase_ prefix, leading digit, 41-character
        // name, ga_ parameter key, or 26 parameters, so the count stays 2.
        sink.logEvent("", "purchase", null);
        sink.logEvent("app", "firebase_x", null);
        sink.logEvent("app", "1bad", null);
        sink.logEvent("app", "x".repeat(41), null);
        sink.logEvent("app", "purchase", params("ga_item", "v"));
        Bundle many = new Bundle();
        for (int i = 0; i < 26; i++) {
            many.putInt("p" + i, i);
        }
        sink.logEvent("app", "purchase", many);
        assertEquals(2, client.events.size());
    }

    @Test
    public void userPropertiesWithValidNamesOnly() {
        sink.setUserProperty("app", "level", 3);
        // A 25-character name, a google_ prefix and an empty origin are all refused, leaving only
        // level.
        sink.setUserProperty("app", "x".repeat(25), 1);
        sink.setUserProperty("app", "google_thing", 1);
        sink.setUserProperty("", "tier", 1);
        assertEquals(java.util.Map.of("level", 3), client.userProperties);
    }

    @Test
    public void listenersPerOrigin() {
        List<String> fiam = new ArrayList<>();
        List<String> clx = new ArrayList<>();
        // fiam and clx are accepted once each; a repeat, or the origin other, gets null.
        assertNotNull(sink.registerListener("fiam", (o, n, p) -> fiam.add(o + ":" + n)));
        assertNull(sink.registerListener("fiam", (o, n, p) -> { }));
        assertNull(sink.registerListener("other", (o, n, p) -> { }));
        assertNotNull(sink.registerListener("clx", (o, n, p) -> clx.add(o + ":" + n)));
        sink.logEvent("app", "a", null);
        sink.logEvent("fiam", "b", null);
        // The fiam listener misses the event whose origin is fiam, while clx hears both events.
        assertEquals(List.of("app:a"), fiam);
        assertEquals(List.of("app:a", "fiam:b"), clx);
    }

    @Test
    public void collectionStateSwitchesMeasurement() {
        // CollectionState false drops later events; true lets them through again.
        bus.publish(new Event<>(CollectionState.class, new CollectionState(false)));
        sink.logEvent("app", "dropped", null);
        assertTrue(client.events.isEmpty());
        bus.publish(new Event<>(CollectionState.class, new CollectionState(true)));
        sink.logEvent("app", "kept", null);
        assertEquals(1, client.events.size());
    }
}
