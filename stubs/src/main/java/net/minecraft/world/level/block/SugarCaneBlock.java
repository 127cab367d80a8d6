// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.SugarCaneBlock: only the members this mod calls.
package net.minecraft.world.level.block;

public class SugarCaneBlock extends Block {
    public SugarCaneBlock(Properties properties) {
        super(properties);
    }
}
