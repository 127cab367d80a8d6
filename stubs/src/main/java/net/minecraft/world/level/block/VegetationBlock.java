// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.VegetationBlock: the base of small plants.
package net.minecraft.world.level.block;

public abstract class VegetationBlock extends Block {
    protected VegetationBlock(Properties properties) {
        super(properties);
    }
}
