// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent: only the members this mod uses.
// Posted by the start on the game bus once per client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Posted at the start of a tick. */
    public static class Pre extends ClientTickEvent {
    }
}
