// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: only the members this
// mod uses. Posted by the start on the mod's event bus.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new ArrayList<>();

    public void register(KeyMapping key) {
        this.keyMappings.add(key);
    }

    /** Stand-in only (the host adds them to its options): the mappings registered so far. */
    public List<KeyMapping> getKeyMappings() {
        return this.keyMappings;
    }
}
