// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.Sheets: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.MaterialMapper;
import net.minecraft.data.AtlasIds;

public class Sheets {
    /** Block textures: {@code minecraft:snow} -> {@code minecraft:block/snow} in the block atlas. */
    public static final MaterialMapper BLOCKS_MAPPER = new MaterialMapper(AtlasIds.BLOCKS, "block");
}
