/*
 * Keeps a list of executor-handler pairs for each type token; publish finds the list for the
 * event's token and queues each handler on that handler's own executor.
 */
package events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Delivers each published event to the subscribers of its type, on their executors.
 */
public class EventBus {

    public final Map<Class<?>, List<Subscription>> subscriptions = new ConcurrentHashMap<>();

    public void subscribe(Class<?> type, Executor executor, EventHandler handler) {
        // Copy-on-write lists let publish iterate while other threads subscribe; subscribing the
        // same handler twice means it gets each event twice.
        subscriptions.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(new Subscription(executor, handler));
    }

    public void publish(Event<?> event) {
        // Only an exact type match counts: subscribers of a supertype get nothing, and an event of
        // an unmatched type reaches no one.
        for (Subscription s : subscriptions.getOrDefault(event.getType(), List.of())) {
            s.executor.execute(() -> s.handler.handle(event));
        }
    }

    public static final class Subscription {
        public final Executor executor;
        public final EventHandler handler;

        public Subscription(Executor executor, EventHandler handler) {
            this.executor = executor;
            this.handler = handler;
        }
    }
}
