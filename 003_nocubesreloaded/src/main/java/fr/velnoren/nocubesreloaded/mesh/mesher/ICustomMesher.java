/*
 * Builds a block mesh for a given state and position. Returning null lets the registry try the
 * next mesher.
 */
package fr.velnoren.nocubesreloaded.mesh.mesher;

import fr.velnoren.nocubesreloaded.mesh.IBlockMesh;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;

public interface ICustomMesher
{

    default int maxInteractionRange()
    {
        return 1;
    }

    default boolean hasCustomCollision()
    {
        return true;
    }

    IBlockMesh generateMesh(BlockState state, IBlockReader world, BlockPos pos);

}
