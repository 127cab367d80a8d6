// Stand-in for Minecraft 1.21.10's net.minecraft.data.AtlasIds: only the members this mod calls.
package net.minecraft.data;

import net.minecraft.resources.ResourceLocation;

public class AtlasIds {
    public static final ResourceLocation BLOCKS = ResourceLocation.withDefaultNamespace("blocks");
}
