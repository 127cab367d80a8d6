package fr.velnoren.nocubesreloaded.base.mesh.mesher;

import fr.velnoren.nocubesreloaded.base.mesh.Quad;
import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.utils.BlockContextCache;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Config is the per-block shape built by getMeshConfiguration and passed back to the other three
 * methods.
 */
public interface IMesher<Config>
{
    /**
     * Create a new config for the chunk render using the provided arguments
     *
     * @param cache The cache for the blocks
     * @param pos the position of the block, used primarily for getting information from the world
     * @param state The blockstate of the block
     * @return A config which is used to create the quads
    */
    Config getMeshConfiguration(BlockContextCache cache, BlockPos pos, BlockState state);

    void getNodes(Config config, Consumer<Vertex> output);

    void getEdges(Config config, EdgeConsumer output);

    /**
     * side may be null; CuboidMesher emits no quads for a null side.
     */
    void getQuads(Config config, @Nullable Direction side, Consumer<Quad> output);

    @FunctionalInterface
    interface EdgeConsumer
    {
        /**
         * flagsA and flagsB belong to a and b; CuboidMesher passes one bit per Direction ordinal
         * for the faces each corner lies on.
         */
        void accept(Vertex a, Vertex b, int flagsA, int flagsB);
    }
}
