// Stand-in for Minecraft 1.21.10's net.minecraft.core.MappedRegistry: a registry kept in maps.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Values that made an intrusive holder (blocks) keep it; others get a new one. */
    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        if (this.byLocation.containsKey(key.location())) {
            throw new IllegalStateException("registry " + this.key.location() + " already holds " + key.location());
        }
        // A value already registered under another id is not refused in this stub: its holder is
        // rebound, so getKey answers the newer id, while the game's MappedRegistry throws on a
        // duplicate value.
        Holder.Reference<T> holder = this.byValue.computeIfAbsent(value, Holder.Reference::new);
        holder.bindKey(key);
        this.byLocation.put(key.location(), holder);
        return holder;
    }

    @Override
    public Holder.Reference<T> createIntrusiveHolder(T value) {
        return this.byValue.computeIfAbsent(value, Holder.Reference::new);
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder == null || holder.boundKey() == null ? null : holder.boundKey().location();
    }

    @Override
    public T getValue(ResourceLocation id) {
        Holder.Reference<T> holder = this.byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Iterator<T> iterator() {
        return this.byLocation.values().stream().map(Holder.Reference::value).iterator();
    }
}
