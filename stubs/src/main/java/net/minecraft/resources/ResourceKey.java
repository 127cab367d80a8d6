// Stand-in for Minecraft 1.21.10's net.minecraft.resources.ResourceKey: only the members this mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an entry together with the id of the registry that holds it. */
public final class ResourceKey<T> {
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return new ResourceKey<>(registryKey.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace("root"), location);
    }

    public ResourceLocation location() {
        return this.location;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceKey<?> other && this.registryName.equals(other.registryName) && this.location.equals(other.location);
    }

    @Override
    public int hashCode() {
        return 31 * this.registryName.hashCode() + this.location.hashCode();
    }
}
