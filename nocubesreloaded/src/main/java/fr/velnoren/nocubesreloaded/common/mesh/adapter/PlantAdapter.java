package fr.velnoren.nocubesreloaded.common.mesh.adapter;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Moves a plant (and a stack of plants) onto the middle of the smoothed top of the ground it stands on.
 */
public class PlantAdapter implements IAdapter
{
    @Override
    @Nullable
    public Vector3f getTranslation(BlockAndTintGetter level, BlockPos pos, BlockState state)
    {
        // One mutable position is reused for the up to 16 lookups, so it is made immutable before
        // it is passed on.
        BlockPos.MutableBlockPos mutPos = new BlockPos.MutableBlockPos();
        // This walks down at most 16 blocks, starting at pos itself. It stops at air, at an
        // unregistered block, or at a block whose adapter is not the plant adapter. The first
        // block with a mesher decides the offset, so a stack of plants follows the mesh under its
        // base.
        for (int i = 0; i < 16; ++i)
        {
            mutPos.setWithOffset(pos, 0, -i, 0);
            BlockState belowState = level.getBlockState(mutPos);
            // Air ends the walk, so a plant with nothing solid under it keeps its position.
            if (belowState.isAir()) break;

            MesherRegistry.MesherData data = MesherRegistry.getMesherData(belowState.getBlock());
            if (data == null) break;
            if (data.mesherId() != null)
                return getTranslationFromMesher(level, mutPos.immutable(), belowState, MesherRegistry.getMesher(data.mesherId()));
            if (!NCRAdapters.PLANT.id().equals(data.adapterId()))
                break;
        }

        // This is also reached when all 16 blocks checked are plant blocks.
        return null;
    }

    @Nullable
    private static <C> Vector3f getTranslationFromMesher(BlockAndTintGetter level, BlockPos pos, BlockState state, @Nullable IMesher<C> mesher)
    {
        // Without a mesher, a context or a mesh, the plant stays where it is.
        if (mesher == null) return null;

        // The cache is centred on the meshed block, because the mesher reads neighbours relative
        // to the position it is given.
        BlockContextCache cache = NCR.platform().blockCacheBuilder().make(level, pos);
        if (cache == null) return null;
        C meshConfig = mesher.getMeshConfiguration(cache, pos, state);
        if (meshConfig == null) return null;

        Vector3f center = new Vector3f();
        // This is a one-element array because the lambda can't assign a captured local.
        int[] vertexCount = { 0 };
        // Only the mesh's UP-side quads are averaged.
        mesher.getQuads(meshConfig, Direction.UP, quad ->
        {
            for (Vertex vertex : quad)
            {
                center.add(vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
                vertexCount[0]++;
            }
        });

        // An empty mesh leaves the plant where it is, and this also avoids dividing by zero.
        if (vertexCount[0] == 0) return null;

        // The offset is the mean mesh vertex minus the top centre of a full cube. For example, a
        // mean of (0.5, 0.75, 0.5) gives (0, -0.25, 0), so the plant sinks by a quarter block.
        // Every block in the stack gets the same offset, whatever its distance from the meshed
        // block.
        return center.div(vertexCount[0]).sub(0.5F, 1.0F, 0.5F);
    }
}
