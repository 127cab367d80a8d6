// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.Blocks: the few blocks the starts and tests place.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().noCollision().air());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of());
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of());
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), BlockBehaviour.Properties.of().noCollision());
    /**
     * Oak leaves are a plain Block here. The game makes them a LeavesBlock with its own state
     * properties.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new, BlockBehaviour.Properties.of().noOcclusion(), BlockTags.LEAVES);
    public static final Block POPPY = register("poppy", FlowerBlock::new, BlockBehaviour.Properties.of().noCollision(), BlockTags.SMALL_FLOWERS, BlockTags.FLOWERS);
    public static final Block GLOWSTONE = register("glowstone", Block::new, BlockBehaviour.Properties.of().lightLevel(state -> 15));
    public static final Block SNOW = register("snow", SnowLayerBlock::new, BlockBehaviour.Properties.of());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, BlockBehaviour.Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, BlockBehaviour.Properties.of());
    public static final Block SHORT_GRASS = register("short_grass", TallGrassBlock::new, BlockBehaviour.Properties.of().noCollision());

    /** Registers the block under minecraft:id; the tags stand in for the game's tag data. */
    @SafeVarargs
    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties, TagKey<Block>... tags) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(id));
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
        // Tags are bound once, from this list. The game binds block tags from the data it loads.
        block.builtInRegistryHolder().bindTags(List.of(tags));
        return block;
    }
}
