// Stand-in for Minecraft 1.21.10's net.minecraft.core.DefaultedRegistry: only the members this mod calls.
package net.minecraft.core;

/** A registry that answers its default entry (e.g. air) for unknown ids and values. */
public interface DefaultedRegistry<T> extends Registry<T> {
}
