// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.BushBlock (the bush plant): only the members this mod calls.
package net.minecraft.world.level.block;

public class BushBlock extends VegetationBlock {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
