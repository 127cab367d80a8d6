// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.GrowingPlantBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public abstract class GrowingPlantBlock extends Block {
    protected GrowingPlantBlock(Properties properties) {
        super(properties);
    }
}
