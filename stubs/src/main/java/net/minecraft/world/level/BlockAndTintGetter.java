// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.BlockAndTintGetter: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** The light level, 0 to 15, of the given layer at the position. */
    int getBrightness(LightLayer layer, BlockPos pos);
}
