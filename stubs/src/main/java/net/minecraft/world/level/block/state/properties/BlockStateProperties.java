// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.state.properties.BlockStateProperties: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);
}
