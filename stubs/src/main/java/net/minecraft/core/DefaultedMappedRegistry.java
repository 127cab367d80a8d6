// Stand-in for Minecraft 1.21.10's net.minecraft.core.DefaultedMappedRegistry: a mapped registry with a default entry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id == null ? this.defaultKey : id;
    }

    @Override
    public T getValue(ResourceLocation id) {
        T value = id == null ? null : super.getValue(id);
        return value == null ? super.getValue(this.defaultKey) : value;
    }
}
