package fr.velnoren.nocubesreloaded.fabric.utils;

import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import java.util.function.Predicate;

import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers that only choose the FaceRenderPredicate passed to BlockContextCache.make; the
 * class holds no state.
 */
public final class BlockContextCacheBuilder {
    private static final BlockContextCache.FaceRenderPredicate FACE_RENDER_PREDICATE =
            (world, blockState, pos, face, neighborState, neighborPos) ->
                    Block.shouldRenderFace(blockState, neighborState, face);
    
    /**
     * Creates a new block context cache, deciding which faces to render from the block and its neighbor.
     *
     * @param world The world
     * @param pos The position of the block
     * @return The block context cache, or null
     */
    @Nullable
    public static BlockContextCache make(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos) {
        // The single shared predicate passes the block state, neighbor state and face to
        // Block.shouldRenderFace and ignores the world and both positions.
        return BlockContextCache.make(world, pos, FACE_RENDER_PREDICATE);
    }
    
    /**
     * Creates a new block context cache, rendering every face that the given predicate does not cull.
     *
     * @param world The world
     * @param pos The position of the block
     * @param cullTest The predicate to test if a face should be culled
     * @return The block context cache, or null
     */
    @Nullable
    public static BlockContextCache make(
                               @NotNull BlockAndTintGetter world,
                               @NotNull BlockPos pos,
                               @NotNull Predicate<@Nullable Direction> cullTest) {
        // Only the face reaches cullTest; block and neighbor states are ignored, so the answer is
        // the same for every position. The predicate takes a nullable face, and a face renders
        // exactly when cullTest returns false.
        return BlockContextCache.make(world, pos,
                (blockView, blockState, blockPos, face, neighborState, neighborPos) -> !cullTest.test(face));
    }
}
