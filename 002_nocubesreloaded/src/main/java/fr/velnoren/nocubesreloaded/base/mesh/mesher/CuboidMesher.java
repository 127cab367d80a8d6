/*
 * Turns a block into a deformed unit cube. It sorts the 3×3×3 neighbourhood into EMPTY, SOLID or
 * UNKNOWN cells, then moves each of the eight corners according to which of the eight cells
 * touching it are solid. getMeshConfiguration builds that eight-vertex array in one of three ways:
 * from a shared cache keyed by the neighbourhood when every cell is known, through world reads
 * when some cells are UNKNOWN, and from layer heights for snow. getNodes, getEdges and getQuads
 * read the same array back as points, cube edges and face quads. Per-mask normals, shift factors
 * and non-manifold flags are precomputed in 256-entry static tables.
 */
package fr.velnoren.nocubesreloaded.base.mesh.mesher;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import fr.velnoren.nocubesreloaded.base.NCRMeshers;
import fr.velnoren.nocubesreloaded.base.mesh.Quad;
import fr.velnoren.nocubesreloaded.base.mesh.Vertex;
import fr.velnoren.nocubesreloaded.base.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.base.utils.Cube;
import fr.velnoren.nocubesreloaded.base.utils.Vec3f;
import fr.velnoren.nocubesreloaded.base.utils.Vec3i;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class CuboidMesher implements IMesher<Vertex[]>
{
    /**
     * Keyed by the base-3 neighbourhood hash built in getMeshConfiguration and capped at 256
     * entries; every block with the same neighbourhood gets the same array instance back, so a
     * caller that changed it would alter later results.
     */
    private static final Cache<Long, Vertex[]> MESH_CACHE = CacheBuilder.newBuilder().maximumSize(256).build();

    /**
     * The two indices in each pair differ in exactly one bit, so each of the twelve pairs joins
     * two adjacent corners of the eight-vertex array.
     */
    private static final int[][] EDGES =
            {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
    private static final int[] VERTEX_DIR_FLAGS = {21, 25, 22, 26, 37, 41, 38, 42};

    @Override
    public void getNodes(Vertex[] cubeShape, Consumer<Vertex> output)
    {
        for (Vertex v : cubeShape)
            output.accept(v);
    }

    @Override
    public void getEdges(Vertex[] cubeShape, EdgeConsumer output)
    {
        for (int[] edge : EDGES)
            output.accept(cubeShape[edge[0]], cubeShape[edge[1]], VERTEX_DIR_FLAGS[edge[0]], VERTEX_DIR_FLAGS[edge[1]]);
    }

    @Override
    public void getQuads(Vertex[] cubeShape, @Nullable Direction side, Consumer<Quad> output)
    {
        // A null side yields no quad, so everything this mesher emits is tied to a face direction.
        if (side != null)
        {
            Quad q = Cube.toFaceQuads(cubeShape, side);
            output.accept(q);
        }
    }

    @Override
    public Vertex[] getMeshConfiguration(BlockContextCache context, BlockPos pos, BlockState state)
    {
        // Cells are filled with x outermost and z innermost, so offset (x,y,z) lands at index
        // (x+1)*9+(y+1)*3+(z+1) and the block itself at index 13.
        BlockCategory[] surroundingBlocks = new BlockCategory[27];
        long hashBlocks = 0;

        BlockGetter world = context.getWorld();
        boolean isWorld = world instanceof LevelReader;
        // A snow block takes its leaves flag from the block below; this flag later decides which
        // cuboid-meshed neighbours count as SOLID.
        boolean isLeaves = state.getBlock() == Blocks.SNOW ? context.getBlockState(0,-1,0).is(BlockTags.LEAVES) : state.is(BlockTags.LEAVES);
        boolean hasUnknown = false;

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int i = 0;
        for (int x = -1; x <= 1; ++x) for (int y = -1; y <= 1; ++y) for (int z = -1; z <= 1; ++z)
        {
            BlockCategory type;

            p.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);

            // Cells in unloaded chunks become UNKNOWN without reading their state; the check
            // applies only when the getter is a LevelReader.
            if (isWorld && !((LevelReader) world).hasChunkAt(p))
            {
                type = BlockCategory.UNKNOWN;
                hasUnknown = true;
            }
            else
            {
                // The centre cell uses the passed state instead of reading it again from the
                // context.
                BlockState nState = x == 0 && y == 0 && z == 0 ? state : context.getBlockState(x, y, z);
                type = BlockCategory.fromState(world, p, nState, isLeaves);

                if (type == BlockCategory.UNKNOWN)
                    hasUnknown = true;
            }

            surroundingBlocks[i] = type;
            // Builds a base-TYPE_COUNT number (3 with the current enum) with the first cell most
            // significant. Twenty-seven digits reach at most 3^27−1, about 7.6×10^12, well inside
            // a long, so distinct neighbourhoods get distinct keys. Example: only the centre SOLID
            // gives 1×3^13.
            hashBlocks *= BlockCategory.TYPE_COUNT;
            hashBlocks += type.ordinal();
            ++i;
        }

        // Snow and UNKNOWN neighbourhoods bypass the cache because their result depends on world
        // reads beyond the category array.
        if(state.getBlock() == Blocks.SNOW)
            return buildLeyerMesh(surroundingBlocks, world, pos);
        else if (hasUnknown)
            return buildMeshWithUnknown(surroundingBlocks, world, pos);
        else

        try
        {
            // If the loader throws, the ExecutionException is caught and null is returned instead
            // of a vertex array.
            return MESH_CACHE.get(hashBlocks, () -> buildMesh(surroundingBlocks));
        }
        catch (ExecutionException e)
        {
            return null;
        }
    }

    private static Vertex[] buildMesh(BlockCategory[] surroundingBlocks)
    {
        Vertex[] cube = new Vertex[8];
        int i = 0;
        for (Vec3i corner : Cube.CUBE_VERTICES_INT)
        {
            cube[i] = getVertex(surroundingBlocks, corner);
            ++i;
        }

        return cube;
    }

    private static Vertex[] buildMeshWithUnknown(BlockCategory[] surroundingBlocks, BlockGetter world, BlockPos pos)
    {
        Vertex[] cube = new Vertex[8];
        int i = 0;
        for (Vec3i corner : Cube.CUBE_VERTICES_INT)
        {
            cube[i] = getVertexWithUnknown(surroundingBlocks, corner, world, pos);
            ++i;
        }

        return cube;
    }
    /**
     * Starts from the corners produced by getVertexWithUnknown. It keeps each corner at startIndex
     * and replaces the one at endIndex with a point between the two, placed by the average snow
     * layer count around that corner.
     */
    private static Vertex[] buildLeyerMesh(BlockCategory[] surroundingBlocks, BlockGetter world, BlockPos pos)
    {
        Vertex[] baseCube = new Vertex[8];
        int i = 0;

        //Get neighbour info
        for (Vec3i corner : Cube.CUBE_VERTICES_INT)
        {
            baseCube[i] = getVertexWithUnknown(surroundingBlocks, corner, world, pos);
            ++i;
        }       

        boolean isWorld = world instanceof LevelReader;
        Vertex[] renderCube = new Vertex[8];
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();

        //Creates the height map using the average of the neighbours
        for (int x = 0; x < 2; x++) for (int z = 0; z < 2; z++)
        {
            // In the (x<<2)|(y<<1)|z layout used by CUBE_VERTICES, startIndex is the y=0 corner at
            // this x,z and endIndex is the y=1 corner directly above it.
            int startIndex = z + 4 * x;
            int endIndex = z + 4 * x + 2; 

            int layerTotal = 0;
            int snowCount = 0;

            // Samples columns x+offX and z+offZ for offsets -1 and 0; these always include pos
            // itself, so each corner averages this snow block with up to three others. Unloaded
            // columns and non-snow blocks add nothing.
            for (int offX = -1; offX < 1; offX ++) for (int offZ = -1; offZ < 1; offZ++)
            {  
                checkPos.set(pos.getX() + x + offX, pos.getY(), pos.getZ() + z + offZ);

                if (isWorld && !((LevelReader) world).hasChunkAt(checkPos)) 
                    continue;

                BlockState state = world.getBlockState(checkPos);
                
                if (state.getBlock() == Blocks.SNOW)
                {
                    layerTotal += state.getValue(SnowLayerBlock.LAYERS);
                    ++snowCount;
                }
            }
            
            //Average number of snow layers around this corner
            float layerIndex = (float) layerTotal / (float) snowCount;

            renderCube[startIndex] = baseCube[startIndex];
            // Example: snow columns of 2, 4 and 6 layers plus one non-snow block give 12/3 = 4, so
            // the top corner sits halfway (4/8) from the bottom corner; 8 layers keep it at the
            // top.
            renderCube[endIndex] = interpolate(baseCube[startIndex], baseCube[endIndex], layerIndex / 8);
        }

        return renderCube;
    }

    /**
     * Returns one bit per Direction, in Direction.values() order starting at bit 1. A bit is set
     * when the face is not buried between two SOLID cells and at least one vertex of its quad lies
     * off that face's plane.
     */
    private static int computeAlwaysRenderFlags(Vertex[] cubeShape, BlockCategory[] surroundingBlocks)
    {
        int alwaysRenderFlags = 0;
        int mask = 1;
        for (Direction dir : Direction.values())
        {
            boolean alwaysRender = false;

            net.minecraft.core.Vec3i dirVec = dir.getNormal();
            // Uses the same index layout as getMeshConfiguration, so this reads the cell across
            // the face from the 27-cell array.
            int i = (dirVec.getX() + 1) * 9 + (dirVec.getY() + 1) * 3 + (dirVec.getZ() + 1);

            // Don't render the face if the surrounding blocks are solid
            if (surroundingBlocks[i] != BlockCategory.SOLID || surroundingBlocks[13] != BlockCategory.SOLID)
            {
                Quad q = Cube.toFaceQuads(cubeShape, dir);

                // Always render the edges
                for (Vertex v : q)
                {
                    // A vertex counts when it has moved off that side's plane into the block, for
                    // example a NORTH vertex with z above 0; the first such vertex ends the scan.
                    alwaysRender = switch (dir)
                            {
                                case NORTH -> v.getPosZ() > 0.0f;
                                case SOUTH -> v.getPosZ() < 1.0f;
                                case EAST -> v.getPosX() < 1.0f;
                                case WEST -> v.getPosX() > 0.0f;
                                case UP -> v.getPosY() < 1.0f;
                                case DOWN -> v.getPosY() > 0.0f;
                            };
                    if (alwaysRender)
                        break;
                }
            }

            if (alwaysRender)
                alwaysRenderFlags |= mask;

            mask <<= 1;
        }
        return alwaysRenderFlags;
    }

    /**
     * Linear blend of the positions (factor 0 gives from, 1 gives to); the result always carries
     * the normal of to, not a blended one.
     */
    private static Vertex interpolate(Vertex from, Vertex to, float factor)
    {
        Vec3f normal = to.getNormal();
        float x = from.getPosX() + (to.getPosX() - from.getPosX()) * factor;
        float y = from.getPosY() + (to.getPosY() - from.getPosY()) * factor;
        float z = from.getPosZ() + (to.getPosZ() - from.getPosZ()) * factor;
        return new Vertex(x, y, z, normal);
    }

    // Vertex position is computed as follow: vertex.pos += factor * normal
    // If normal is NaN, the vertex position is only the corner
    private static final Vec3f[] NORMALS = IntStream.range(0, 256).mapToObj(CuboidMesher::buildVertexNormal).toArray(Vec3f[]::new);
    /**
     * Indexed by the same 8-bit solid-cell mask as NORMALS, and likewise for NON_MANIFOLD below.
     */
    private static final double[] FACTORS = IntStream.range(0, 256).mapToDouble(CuboidMesher::buildVertexFactor).toArray();
    private static final Boolean[] NON_MANIFOLD = IntStream.range(0, 256).mapToObj(CuboidMesher::isNonManifold).toArray(Boolean[]::new);
    /**
     * The eight unmoved corners with NaN normals, indexed by (x<<2)|(y<<1)|z; these shared
     * instances are returned whenever a corner stays in place.
     */
    private static final Vertex[] CUBE_VERTICES = IntStream.range(0, 8).mapToObj(i -> new Vertex(i >> 2, i >> 1 & 1, i & 1, Vec3f.NAN)).toArray(Vertex[]::new);

    /**
     * Sets one mask bit per cell touching this corner, in Cube.CUBE_VERTICES_INT order, and lets
     * the precomputed tables place the vertex. The cell index adds corner and offset on each axis,
     * the same cell coordinates getVertexWithUnknown turns into world positions.
     */
    private static Vertex getVertex(BlockCategory[] surroundingBlocks, Vec3i corner)
    {
        int x = corner.x;
        int y = corner.y;
        int z = corner.z;
        int flags = 0;
        int mask = 1;
        for (Vec3i offset : Cube.CUBE_VERTICES_INT)
        {
            int i = (x + offset.x) * 9 + (y + offset.y) * 3 + (z + offset.z);
            if (surroundingBlocks[i] == BlockCategory.SOLID)
                flags |= mask;

            mask <<= 1;
        }

        return getVertexFromFlags(flags, corner);
    }

    private static Vertex getVertexFromFlags(int flags, Vec3i corner)
    {
        int x = corner.x;
        int y = corner.y;
        int z = corner.z;

        Vec3f normal = NORMALS[flags];
        // A zero summed vector (no solid cells, all eight, or a balanced split) gives a NaN normal
        // and leaves the corner unmoved.
        if (normal.isNan())
            return CUBE_VERTICES[(x << 2) | (y << 1) | z];

        float f = (float) FACTORS[flags];

        // Non-manifold masks still move the corner but give it a NaN normal instead of the
        // computed one.
        if (NON_MANIFOLD[flags])
        {
            return new Vertex(x + normal.x * f, y + normal.y * f, z + normal.z * f, Vec3f.NAN);
        }
        else
            return new Vertex(x + normal.x * f, y + normal.y * f, z + normal.z * f, normal);
    }

    /**
     * Each solid cell adds +1 on an axis where its offset is 0 and -1 where it is 1. The length of
     * that vector is divided by a value chosen by the solid count. Example: only the cell at
     * offset (0,0,0) solid gives (1,1,1), length √3 ≈ 1.732, factor ≈ -0.577; with normal
     * (1,1,1)/√3 the corner moves by (-1/3,-1/3,-1/3).
     */
    private static float buildVertexFactor(int i)
    {
        int solidCount = 0;
        int solidSumX = 0;
        int solidSumY = 0;
        int solidSumZ = 0;
        int mask = 1;
        for (Vec3i offset : Cube.CUBE_VERTICES_INT)
        {
            if ((i & mask) > 0)
            {
                ++solidCount;
                solidSumX += offset.x;
                solidSumY += offset.y;
                solidSumZ += offset.z;
            }
            mask *= 2;
        }

        int vx = solidCount - 2 * solidSumX;
        int vy = solidCount - 2 * solidSumY;
        int vz = solidCount - 2 * solidSumZ;
        if (vx != 0 || vy != 0 || vz != 0)
        {
            float length = Mth.sqrt(vx * vx + vy * vy + vz * vz);
            float[] table = {0.0f, -3.0f, -8.0f, -15.0f, Float.POSITIVE_INFINITY, 15.0f, 8.0f, 3.0f, 0.0f};
            // With four solid cells the divisor is infinity, so the factor is 0 and the corner
            // keeps its place while still receiving a normal. table[0] is never read, because zero
            // solid cells give a zero vector.
            return length / table[solidCount];
        }

        return 0;
    }

    /**
     * Normalises the same vector as buildVertexFactor; a zero vector yields Vec3f.NAN, which
     * getVertexFromFlags treats as keeping the corner.
     */
    private static Vec3f buildVertexNormal(int i)
    {
        int solidCount = 0;
        int solidSumX = 0;
        int solidSumY = 0;
        int solidSumZ = 0;
        int mask = 1;
        for (Vec3i offset : Cube.CUBE_VERTICES_INT)
        {
            if ((i & mask) > 0)
            {
                ++solidCount;
                solidSumX += offset.x;
                solidSumY += offset.y;
                solidSumZ += offset.z;
            }
            mask *= 2;
        }

        int vx = solidCount - 2 * solidSumX;
        int vy = solidCount - 2 * solidSumY;
        int vz = solidCount - 2 * solidSumZ;
        if (vx != 0 || vy != 0 || vz != 0)
        {
            return Vec3f.getNormalized(vx, vy, vz);
        }

        return Vec3f.NAN;
    }

    // Detects corner configurations whose surface would not be manifold
    private static Boolean isNonManifold(int index)
    {
        // Returns true when, after XOR with a fixed pattern, either masked half of any of three
        // mask pairs is all clear or all set, or when the mask equals one of four fixed patterns
        // or its complement.
        int value = index ^ 0x96;
        for (int i : new int[]{0xf0, 0xcc, 0xaa})
        {
            int v1, v2;
            if ((v1 = value & i) == 0 || v1 == i)
                return true;
            if ((v2 = value & (i ^ 0xff)) == 0 || v2 == (i ^ 0xff))
                return true;
        }
        for (int i : new int[]{0x81, 0x42, 0x24, 0x18})
        {
            int v;
            if ((v = index ^ i) == 0 || v == 0xff)
                return true;
        }
        return false;
    }

    /**
     * Works like getVertex, but cells that are neither SOLID nor EMPTY are resolved by reading the
     * world. Any cell that cannot be resolved makes the whole corner fall back to its unmoved
     * CUBE_VERTICES entry.
     */
    private static Vertex getVertexWithUnknown(BlockCategory[] surroundingBlocks, Vec3i vertex, BlockGetter world, BlockPos pos)
    {
        int x = vertex.x;
        int y = vertex.y;
        int z = vertex.z;

        boolean hasUnknown = false;
        int flags = 0;
        int mask = 1;
        boolean isWorld = world instanceof LevelReader;
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();
        for (Vec3i offset : Cube.CUBE_VERTICES_INT)
        {
            int i = (x + offset.x) * 9 + (y + offset.y) * 3 + (z + offset.z);

            switch (surroundingBlocks[i])
            {
                case SOLID -> flags |= mask;
                case EMPTY -> { }
                default ->
                {
                    // Subtracting 1 turns the cell coordinates used for the array index into a
                    // world offset from pos.
                    checkPos.set(pos.getX() + x + offset.x - 1, pos.getY() + y + offset.y - 1, pos.getZ() + z + offset.z - 1);
                    if (isWorld && !((LevelReader) world).hasChunkAt(checkPos))
                    {
                        hasUnknown = true;
                        break;
                    }
                    // Each direction points against the offset on its axis: NEGATIVE where the
                    // offset component is positive, POSITIVE otherwise.
                    Direction[] dirs = {
                            Direction.fromAxisAndDirection(Direction.Axis.X, offset.x > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE),
                            Direction.fromAxisAndDirection(Direction.Axis.Y, offset.y > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE),
                            Direction.fromAxisAndDirection(Direction.Axis.Z, offset.z > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE)
                    };
                    FluidState fluid = world.getFluidState(checkPos);
                    // Flowing fluid leaves the corner unresolved. A source passes only if every
                    // neighbour in dirs is SOLID or a source of the same fluid; an EMPTY neighbour
                    // fails it.
                    if (!fluid.isEmpty())
                    {
                        if (!fluid.isSource())
                        {
                            hasUnknown = true;
                            break;
                        }

                        for (Direction dir : dirs)
                        {
                            int neighborIndex = (x + offset.x + dir.getStepX()) * 9 + (y + offset.y + dir.getStepY()) * 3 + (z + offset.z + dir.getStepZ());
                            switch (surroundingBlocks[neighborIndex])
                            {
                                case EMPTY -> hasUnknown = true;
                                case UNKNOWN ->
                                {
                                    FluidState neighborFluid = world.getFluidState(checkPos.relative(dir));
                                    if (!neighborFluid.isSourceOfType(fluid.getType()))
                                        hasUnknown = true;
                                }
                            }
                            if (hasUnknown)
                                break;
                        }
                        if (hasUnknown)
                            break;
                    }

                    BlockState state = world.getBlockState(checkPos);
                    MesherRegistry.MesherData data = MesherRegistry.getMesherData(state.getBlock());

                    // A block with its own mesher id leaves the corner unresolved. An adapter-only
                    // block exits the switch with neither the solid bit nor hasUnknown set.
                    if (data != null)
                    {
                        if (data.mesherId() != null)
                        {
                            hasUnknown = true;
                            break;
                        }
                        else if (data.adapterId() != null)
                            break; // For the meshing we consider them as air
                    }

                    if (state.canOcclude())
                    {
                        flags |= mask;
                    }

                    // canOcclude sets the solid bit, but a non-empty occlusion shape on any face
                    // in dirs still leaves the whole corner unresolved.
                    for (Direction dir : dirs)
                    {
                        if (!state.getFaceOcclusionShape(world, checkPos, dir).isEmpty())
                        {
                            hasUnknown = true;
                            break;
                        }
                    }
                }
            }

            // Any unresolved cell stops the scan early, and the flags gathered so far are
            // discarded.
            if (hasUnknown)
                break;

            mask <<= 1;
        }

        if (hasUnknown)
            return CUBE_VERTICES[(x << 2) | (y << 1) | z];

        return getVertexFromFlags(flags, vertex);
    }

    private enum BlockCategory
    {
        /**
         * ordinal() feeds the neighbourhood hash, so reordering or adding constants changes every
         * cache key; TYPE_COUNT follows values().length.
         */
        EMPTY, SOLID, UNKNOWN;

        public static final int TYPE_COUNT;
        static
        {
            TYPE_COUNT = values().length;
        }

        /**
         * Air is EMPTY. Blocks without mesher data, or with a mesher other than CUBOID, are
         * UNKNOWN, and adapter-only blocks are EMPTY unless they hold a fluid at pos.
         * Cuboid-meshed blocks are SOLID only when their leaves tag matches isLeaves, and snow is
         * always EMPTY.
         */
        public static BlockCategory fromState(BlockGetter world, BlockPos pos, BlockState state, boolean isLeaves)
        {
            if (state.isAir())
                return EMPTY;

            MesherRegistry.MesherData data = MesherRegistry.getMesherData(state.getBlock());

            if (data == null)
                return UNKNOWN;

            if (data.mesherId() != null)
            {
                if (!NCRMeshers.CUBOID.getId().equals(data.mesherId()))
                    return UNKNOWN;

                return state.getBlock() == Blocks.SNOW || isLeaves != state.is(BlockTags.LEAVES) ? EMPTY : SOLID;
            }
            else if (data.adapterId() != null)
            {
                FluidState fluid = world.getFluidState(pos);
                return fluid.isEmpty() ? EMPTY : UNKNOWN;
            }

            return UNKNOWN;
        }
    }
}
