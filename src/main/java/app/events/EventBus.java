package app.events;

/**
 * The program's one event bus, on Guava's: subscribers mark their methods with
 * com.google.common.eventbus.Subscribe. Unregistering an object that is not registered is harmless.
 */
public final class EventBus {

    private static final EventBus instance = new EventBus();

    private final com.google.common.eventbus.EventBus bus = new com.google.common.eventbus.EventBus("app");

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    public final void register(Object subscriber) {
        bus.register(subscriber);
    }

    public final void unregister(Object subscriber) {
        try {
            bus.unregister(subscriber);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public final void post(Object event) {
        bus.post(event);
    }
}
