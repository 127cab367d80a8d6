// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: posted by the start on the
// mod's event bus after the mods were built.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
