/*
 * Describes a block's geometry as one base shape plus per-side quad lists. The collision, render
 * and ray-trace shapes fall back to getShape unless an implementation overrides them.
 */
package fr.velnoren.nocubesreloaded.mesh;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Direction;
import net.minecraft.util.math.shapes.VoxelShape;

public interface IBlockMesh
{

    VoxelShape getShape();

    @Nullable
    default VoxelShape getCollisionShape()
    {
        return getShape();
    }

    @Nullable
    default VoxelShape getRenderShape()
    {
        return getShape();
    }

    @Nullable
    default VoxelShape getRaytraceShape()
    {
        return getShape();
    }

    List<IQuad> getQuads(@Nullable Direction side);

}
