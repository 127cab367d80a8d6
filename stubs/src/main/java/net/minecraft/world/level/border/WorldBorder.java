// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.border.WorldBorder: only the members this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border centred on x = z = 0; blocks on or past its edge are outside. */
public class WorldBorder {
    /**
     * Fixed size and centre here; the game's border can move and resize.
     */
    private final double size = 5.9999968E7;

    public boolean isWithinBounds(BlockPos pos) {
        double half = this.size / 2.0;
        return pos.getX() >= -half && pos.getX() < half && pos.getZ() >= -half && pos.getZ() < half;
    }
}
