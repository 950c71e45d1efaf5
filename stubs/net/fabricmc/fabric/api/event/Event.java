// Stand-in for Fabric API's Event (Fabric API is not available here): listeners registered in
// order; invoker() gives one callback that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    /** combiner builds the invoker from the current listener list (a live view). */
    public Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(listeners);
    }

    public void register(T listener) {
        if (listener == null) throw new NullPointerException("listener");
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
