// Stand-in for FML's net.neoforged.fml.event.IModBusEvent: marks the events posted on a mod's own event bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
