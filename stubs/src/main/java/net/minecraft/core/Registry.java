// Stand-in for Minecraft 1.21.10's net.minecraft.core.Registry: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The id of a registered value, or null (a defaulted registry answers its default id). */
    ResourceLocation getKey(T value);

    /** The value registered under the id, or null (a defaulted registry answers its default value). */
    T getValue(ResourceLocation id);

    Holder.Reference<T> createIntrusiveHolder(T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
