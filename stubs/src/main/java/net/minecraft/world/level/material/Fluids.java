// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.material.Fluids: only the members this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR);
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER);
    public static final Fluid FLOWING_WATER = new Fluid(WATER);
}
