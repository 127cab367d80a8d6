// Stand-in for Minecraft 1.21.10's net.minecraft.client.resources.model.Material: only the members this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/**
 * A texture named in the atlas that holds it.
 */
public record Material(ResourceLocation atlasLocation, ResourceLocation texture) {
}
