/*
 * Holds a block mesh whose shapes and quads are all computed up front. The constructor calls the
 * quad generator once for each of the six directions and once with null, and the getters only hand
 * back the stored results. Any of the three shapes may be null.
 */
package fr.velnoren.nocubesreloaded.mesh;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.util.Direction;
import net.minecraft.util.math.shapes.VoxelShape;

public class CachedBlockMesh implements IBlockMesh
{
    
    private final VoxelShape shape;
    private final VoxelShape collisionShape;
    private final VoxelShape renderShape;
    
    private final Map<Direction, List<IQuad>> quads;
    private final List<IQuad> additionalQuands;
    
    public CachedBlockMesh(@Nullable VoxelShape shape, @Nullable VoxelShape collisionShape, @Nullable VoxelShape renderShape, Function<Direction, List<IQuad>> quadGenerator)
    {
        this.shape = shape;
        this.collisionShape = collisionShape;
        this.renderShape = renderShape;
        
        this.quads = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.values())
        {
            // The EnumMap keeps one list per Direction. A generator that returns null here makes
            // getQuads return null for that side.
            this.quads.put(facing, quadGenerator.apply(facing));
        }
        // The null call yields the quads that are not tied to a face, and getQuads(null) returns
        // this list.
        this.additionalQuands = quadGenerator.apply(null);
    }

    @Override
    @Nullable
    public VoxelShape getShape()
    {
        return this.shape;
    }
    
    @Override
    @Nullable
    public VoxelShape getCollisionShape()
    {
        return this.collisionShape;
    }
    
    @Override
    @Nullable
    public VoxelShape getRenderShape()
    {
        return this.renderShape;
    }
    
    @Override
    @Nullable
    public VoxelShape getRaytraceShape()
    {
        // Ray tracing reuses the render shape rather than the general shape.
        return this.renderShape;
    }
    
    @Override
    public List<IQuad> getQuads(@Nullable Direction side)
    {
        return side == null ? this.additionalQuands : this.quads.get(side);
    }

}
