// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: only the members this mod and the starts use.
package net.fabricmc.fabric.api.event;

/**
 * An event callers register listeners on; {@link #invoker()} calls all of them.
 */
public abstract class Event<T> {
    protected volatile T invoker;

    /** The callback that runs every registered listener, in registration order. */
    public final T invoker() {
        return this.invoker;
    }

    public abstract void register(T listener);
}
