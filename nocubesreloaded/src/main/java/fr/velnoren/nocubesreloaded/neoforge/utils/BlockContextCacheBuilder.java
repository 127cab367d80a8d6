package fr.velnoren.nocubesreloaded.neoforge.utils;

import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helper that only chooses the FaceRenderPredicate passed to BlockContextCache.make; the
 * class holds no state.
 */
public final class BlockContextCacheBuilder {
    /**
     * A face renders unless the neighbour hides it: a solid neighbour, a block that skips rendering
     * against that neighbour, or a neighbour that hides the face through NeoForge's external face
     * hiding.
     */
    private static final BlockContextCache.FaceRenderPredicate FACE_RENDER_PREDICATE =
            (world, blockState, pos, face, neighborState, neighborPos) -> {
                // Checks run from the cheapest to the most specific; any single one can hide the face.
                if (neighborState.isSolidRender()) {
                    return false;
                }
                if (blockState.skipRendering(neighborState, face)) {
                    return false;
                }
                if (blockState.supportsExternalFaceHiding() && neighborState.hidesNeighborFace(world, neighborPos, blockState, face.getOpposite())) {
                    return false;
                }
                return true;
            };

    /**
     * Creates a new block context cache, deciding which faces to render from the block and its neighbor.
     *
     * @param world The world
     * @param pos The position of the block
     * @return The block context cache, or null
     */
    @Nullable
    public static BlockContextCache make(@NotNull BlockAndTintGetter world, @NotNull BlockPos pos) {
        return BlockContextCache.make(world, pos, FACE_RENDER_PREDICATE);
    }
}
