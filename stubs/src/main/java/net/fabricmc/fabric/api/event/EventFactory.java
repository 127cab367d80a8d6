// Stand-in for Fabric API's net.fabricmc.fabric.api.event.EventFactory: only the members the events here use.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    /**
     * Creates an event whose invoker is rebuilt by {@code invokerFactory} from the array of
     * listeners each time one is registered.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Function<T[], T> invokerFactory;
        private T[] handlers;

        @SuppressWarnings("unchecked")
        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.invokerFactory = invokerFactory;
            this.handlers = (T[]) Array.newInstance(type, 0);
            this.invoker = invokerFactory.apply(this.handlers);
        }

        @Override
        public synchronized void register(T listener) {
            this.handlers = Arrays.copyOf(this.handlers, this.handlers.length + 1);
            this.handlers[this.handlers.length - 1] = listener;
            this.invoker = this.invokerFactory.apply(this.handlers);
        }
    }
}
