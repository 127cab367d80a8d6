// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.TallGrassBlock (short grass and ferns): only the members this mod calls.
package net.minecraft.world.level.block;

/**
 * Keeps the full-cube shape of Block; the game's short grass is lower.
 */
public class TallGrassBlock extends VegetationBlock {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }
}
