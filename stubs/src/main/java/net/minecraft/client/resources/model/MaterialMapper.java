// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.MaterialMapper: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/**
 * Turns a short texture name into a material of one atlas: with prefix "block",
 * {@code minecraft:snow} becomes {@code minecraft:block/snow}.
 */
public record MaterialMapper(ResourceLocation sheet, String prefix) {
    public Material apply(ResourceLocation name) {
        return new Material(this.sheet, ResourceLocation.fromNamespaceAndPath(name.getNamespace(), this.prefix + "/" + name.getPath()));
    }
}
