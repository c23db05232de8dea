/*
 * A final pair of a Class token and its payload; EventBus routes on the token, not on the
 * payload's class.
 */
package events;

/**
 * An event of a type, carrying its data.
 */
public class Event<T> {

    public final Class<T> type;
    public final T data;

    public Event(Class<T> type, T data) {
        this.type = type;
        this.data = data;
    }

    public Class<T> getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
