// Stand-in for Fabric API's event (not the real class): keeps its listeners and calls them through its invoker.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The invoker is built once over the live listener list, so it also calls listeners registered later. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** What a host calls to fire the event. */
    public T invoker() {
        return invoker;
    }
}
