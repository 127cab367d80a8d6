/*
 * Computes the eight corner positions of a deformed cube for one block, smoothing each corner
 * according to which of the eight blocks sharing it are solid. getMeshConfiguration sorts the 27
 * surrounding blocks into BlockCategory values and then picks one of three builders: snow layers,
 * neighbourhoods with unresolved blocks, or the plain case. Only the plain case is cached, keyed
 * by a base-3 hash of the categories. Corner displacement comes from three 256-entry tables
 * indexed by an 8-bit solid mask and filled once when the class loads. The resulting array feeds
 * getEdges, getQuads and interpolatePosition.
 */
package fr.velnoren.nocubesreloaded.common.mesh.mesher;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.mesh.Quad;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry.MesherData;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.common.utils.Cube;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;
import fr.velnoren.nocubesreloaded.common.utils.Vec3i;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockPos.MutableBlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction.Axis;
import net.minecraft.core.Direction.AxisDirection;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public class CuboidMesher implements IMesher<Vertex[]>
{
	/**
	 * Shared by every caller, and Guava returns the stored array itself, so changing a returned
	 * array would change every later result for that neighbourhood.
	 */
	private static final Cache<Long, Vertex[]> MESH_CACHE = CacheBuilder.newBuilder().maximumSize(256L).build();
	/**
	 * Twelve corner pairs whose two indices differ in exactly one bit.
	 */
	private static final int[][] EDGES = { {0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7} };
	/**
	 * Indexed by corner, parallel to the config array; getEdges passes the entries for both ends
	 * of each edge.
	 */
	private static final int[] VERTEX_DIR_FLAGS = { 21, 25, 22, 26, 37, 41, 38, 42 };
	
	@Override
	public void getEdges(Vertex[] config, EdgeConsumer output)
	{
		// Emits each of the twelve edges once.
		for(int[] edge : EDGES)
			output.accept(config[edge[0]], config[edge[1]], VERTEX_DIR_FLAGS[edge[0]], VERTEX_DIR_FLAGS[edge[1]]);
	}
	
	@Override
	public void getQuads(Vertex[] config, @Nullable Direction side, Consumer<Quad> output)
	{
		// A null side produces no quad, so requests for unsided geometry get nothing from this
		// mesher.
		if(side != null)
		{
			Quad q = Cube.toFaceQuads(config, side);
			output.accept(q);
		}
	}
	
	@Override
	public Vec3f interpolatePosition(Vertex[] config, float x, float y, float z)
	{
		// Trilinear blend: Mth.lerp3 applies its first weight between entries differing in index
		// bit 0, so z weights bit 0, y weights bit 1 and x weights bit 2; (0,0,0) gives config[0]
		// and (1,1,1) gives config[7].
		double px = Mth.lerp3(z, y, x, config[0].getPosX(), config[1].getPosX(), config[2].getPosX(), config[3].getPosX(), config[4].getPosX(), config[5].getPosX(), config[6].getPosX(), config[7].getPosX());
		double py = Mth.lerp3(z, y, x, config[0].getPosY(), config[1].getPosY(), config[2].getPosY(), config[3].getPosY(), config[4].getPosY(), config[5].getPosY(), config[6].getPosY(), config[7].getPosY());
		double pz = Mth.lerp3(z, y, x, config[0].getPosZ(), config[1].getPosZ(), config[2].getPosZ(), config[3].getPosZ(), config[4].getPosZ(), config[5].getPosZ(), config[6].getPosZ(), config[7].getPosZ());
		return new Vec3f((float)px, (float)py, (float)pz);
	}

	@Override
	public Vertex[] getMeshConfiguration(BlockContextCache context, BlockPos pos, BlockState state)
	{
		// Filled in loop order, so a neighbour at offset (x,y,z) sits at (x+1)*9 + (y+1)*3 + (z+1)
		// and the block itself at 13; every helper below indexes it this way.
		BlockCategory[] surroundingBlocks = new BlockCategory[3*3*3];
		// One base-3 digit per neighbour; 27 digits stay below 3^27, about 7.6e12, which fits in a
		// long.
		long hashBlocks = 0L;
		BlockGetter world = context.getWorld();
		boolean isWorld = world instanceof LevelReader;
		// Neighbours count as solid only when their leaves tag matches this value, so leaves
		// smooth only against leaves; snow takes the value of the block beneath it.
		boolean isLeaves = state.getBlock() == Blocks.SNOW ? context.getBlockState(0, -1, 0).is(BlockTags.LEAVES) : state.is(BlockTags.LEAVES);
		boolean hasUnknown = false;
		MutableBlockPos p = new MutableBlockPos();
		
		// Copy surrounding blocks (0 = air, 1 = solid, 2 = unknown)
		// Remember if any block is unknown
		// Computes the hash of the surrounding solid blocks using Base 3
		int i = 0;
		for(int x = -1; x <= 1; x++)
			for(int y = -1; y <= 1; y++)
				for(int z = -1; z <= 1; z++)
				{
					BlockCategory type;
					p.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
					// Blocks in unloaded chunks are never read; they become UNKNOWN and send the
					// call down the uncached path.
					if(isWorld && !((LevelReader) world).hasChunkAt(p))
					{
						type = BlockCategory.UNKNOWN;
						hasUnknown = true;
					}
					else
					{
						// The centre uses the state that was passed in rather than a fresh lookup.
						BlockState nState = (x == 0 && y == 0 && z == 0) ? state : context.getBlockState(x, y, z);
						type = BlockCategory.fromState(world, p, nState, isLeaves);
						if(type == BlockCategory.UNKNOWN)
							hasUnknown = true;
					}
					surroundingBlocks[i] = type;
					hashBlocks *= BlockCategory.TYPE_COUNT;
					hashBlocks += type.ordinal();
					i++;
				}
		
		// Snow is always built fresh because its top depends on nearby layer counts that the hash
		// does not record.
		if(state.getBlock() == Blocks.SNOW)
			return buildLayerMesh(surroundingBlocks, world, pos);
		
		// These results depend on world lookups beyond the hash, so they are never cached.
		if(hasUnknown)
			return buildMeshWithUnknown(surroundingBlocks, world, pos);
		try
		{
			// On a miss buildMesh runs for this key; a checked failure inside the loader makes the
			// method return null.
			return MESH_CACHE.get(hashBlocks, () -> buildMesh(surroundingBlocks));
		}
		catch (ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Uses only the category array, so equal arrays give equal meshes, which is what allows the
	 * cache to be keyed on the hash.
	 */
	private static Vertex[] buildMesh(BlockCategory[] surroundingBlocks)
	{
		Vertex[] cube = new Vertex[8];
		int i = 0;
		for(Vec3i corner : Cube.CUBE_VERTICES_INT)
		{
			cube[i] = getVertex(surroundingBlocks, corner);
			i++;
		}
		return cube;
	}

	/**
	 * Like buildMesh, but each corner may query the world, so the result depends on more than the
	 * categories.
	 */
	private static Vertex[] buildMeshWithUnknown(BlockCategory[] surroundingBlocks, BlockGetter world, BlockPos pos)
	{
		Vertex[] cube = new Vertex[8];
		int i = 0;
		for(Vec3i corner : Cube.CUBE_VERTICES_INT)
		{
			cube[i] = getVertexWithUnknown(surroundingBlocks, corner, world, pos);
			i++;
		}
		return cube;
	}
	
	/**
	 * The bottom corners keep their smoothed positions, and each top corner is pulled toward the
	 * bottom corner below it in proportion to the average snow depth around that vertical edge.
	 */
	private static Vertex[] buildLayerMesh(BlockCategory[] surroundingBlocks, BlockGetter world, BlockPos pos)
	{
		Vertex[] baseCube = new Vertex[8];
		int i = 0;
		for(Vec3i corner : Cube.CUBE_VERTICES_INT)
		{
			baseCube[i] = getVertexWithUnknown(surroundingBlocks, corner, world, pos);
			i++;
		}
		
		boolean isWorld = world instanceof LevelReader;
		Vertex[] renderCube = new Vertex[8];
		MutableBlockPos checkPos = new MutableBlockPos();
		for(int x = 0; x < 2; x++)
			for(int z = 0; z < 2; z++)
			{
				// In the x*4 + y*2 + z indexing used by CUBE_VERTICES, si is the corner with y = 0
				// and ei the corner above it.
				int si = z + 4*x;
				int ei = si + 2;
				
				int layerTotal = 0;
				int snowCount = 0;
				// Samples the four columns sharing this vertical edge at the block's own height;
				// for x = 0 they span x-1..x and for x = 1 they span x..x+1, so the block's own
				// column is always included.
				for(int x2 = -1; x2 < 1; x2++)
					for(int z2 = -1; z2 < 1; z2++)
					{
						checkPos.set(pos.getX() + x + x2, pos.getY(), pos.getZ() + z + z2);
						// Columns in unloaded chunks are left out of both the total and the count.
						if(isWorld && !((LevelReader) world).hasChunkAt(checkPos))
							continue;
						BlockState state = world.getBlockState(checkPos);
						if(state.getBlock() == Blocks.SNOW)
						{
							layerTotal += state.getValue(SnowLayerBlock.LAYERS);
							snowCount++;
						}
					}
				// Example: neighbours with 2 and 4 layers average 3, so the top corner ends 3/8 of
				// the way up from the bottom corner; an average of 8 leaves it at the base top
				// corner.
				float layerIndex = (float) layerTotal / snowCount;
				renderCube[si] = baseCube[si];
				renderCube[ei] = interpolate(baseCube[si], baseCube[ei], layerIndex / 8F);
			}
		
		return renderCube;
	}
	
	private static int computeAlwaysRenderFlags(Vertex[] cubeShape, BlockCategory[] surroundingBlocks)
	{
		int alwaysRenderFlags = 0;
		
		for(Direction dir : Direction.values())
		{
			boolean alwaysRender = false;
			net.minecraft.core.Vec3i dirVec = dir.getUnitVec3i();
			int i = (dirVec.getX() + 1) * 9 + (dirVec.getY() + 1) * 3 + (dirVec.getZ() + 1);
			if(surroundingBlocks[i] == BlockCategory.SOLID && surroundingBlocks[1*9 + 1*3 + 1] == BlockCategory.SOLID)
				continue;
			Quad q = Cube.toFaceQuads(cubeShape, dir);
			for(Vertex v : q)
			{
				alwaysRender = switch (dir)
				{
				case NORTH -> v.getPosZ() > 0F;
				case SOUTH -> v.getPosZ() < 1F;
				case EAST -> v.getPosX() < 1F;
				case WEST -> v.getPosX() > 0F;
				case UP -> v.getPosY() < 1F;
				case DOWN -> v.getPosY() > 0F;
				};
				if (alwaysRender)
					break;
			}
			if(alwaysRender)
				alwaysRenderFlags |= (1 << dir.ordinal());
		}
		return alwaysRenderFlags;
	}
	
	/**
	 * Factor 0 gives from's position and 1 gives to's; the normal always comes from to.
	 */
	private static Vertex interpolate(Vertex from, Vertex to, float factor)
	{
		Vec3f normal = to.getNormal();
		float x = Mth.lerp(factor, from.getPosX(), to.getPosX());
		float y = Mth.lerp(factor, from.getPosY(), to.getPosY());
		float z = Mth.lerp(factor, from.getPosZ(), to.getPosZ());
		return new Vertex(x, y, z, normal);
	}

	// Precomputed tables, indexed by the solid flags of the 8 blocks around a corner
	
	private static final Vec3f[] NORMALS = IntStream.range(0, 1 << 8).mapToObj(CuboidMesher::buildVertexNormal).toArray(Vec3f[]::new);
	/**
	 * Per 8-bit solid mask, the signed distance a corner moves along its NORMALS entry.
	 */
	private static final double[] FACTORS = IntStream.range(0, 1 << 8).mapToDouble(CuboidMesher::buildVertexFactor).toArray();
	private static final Boolean[] NON_MANIFOLD = IntStream.range(0, 1 << 8).mapToObj(CuboidMesher::isNonManifold).toArray(Boolean[]::new);
	/**
	 * Undisplaced corners with a NaN normal, indexed by x*4 + y*2 + z.
	 */
	private static final Vertex[] CUBE_VERTICES = IntStream.range(0, 8).mapToObj(i -> new Vertex(i >> 2, (i >> 1) & 1, i & 1, Vec3f.NAN)).toArray(Vertex[]::new);
	
	/**
	 * Bit k of flags is set when the k-th entry of CUBE_VERTICES_INT, applied from this corner,
	 * lands on a solid block; corner and offset are each 0 or 1, so indices stay within 0..2 per
	 * axis and cover the eight blocks touching the corner.
	 */
	private static Vertex getVertex(BlockCategory[] surroundingBlocks, Vec3i corner)
	{
		int x = corner.x, y = corner.y, z = corner.z;
		int flags = 0;
		int mask = 1;
		for(Vec3i offset : Cube.CUBE_VERTICES_INT)
		{
			int i = (x + offset.x) * 9 + (y + offset.y) * 3 + (z + offset.z);
			if(surroundingBlocks[i] == BlockCategory.SOLID)
				flags |= mask;
			mask <<= 1;
		}
		return getVertexFromFlags(flags, corner);
	}

	private static Vertex getVertexFromFlags(int flags, Vec3i corner)
	{
		int x = corner.x, y = corner.y, z = corner.z;
		Vec3f normal = NORMALS[flags];
		// A zero sum in buildVertexNormal (no solids, all eight, or a balanced set) leaves the
		// corner at its cube position.
		if(normal.isNan())
			return CUBE_VERTICES[(x << 2) | (y << 1) | z];
		float f = (float) FACTORS[flags];
		// Non-manifold masks still move the corner, but the vertex carries no usable normal.
		if(NON_MANIFOLD[flags])
			return new Vertex(x + normal.x * f, y + normal.y * f, z + normal.z * f, Vec3f.NAN);
		return new Vertex(x + normal.x * f, y + normal.y * f, z + normal.z * f, normal);
	}
	
	private static float buildVertexFactor(int index)
	{
		// Sum of (1 - 2*offset) over the solid corners
		int solidCount = 0;
		int solidSumX = 0;
		int solidSumY = 0;
		int solidSumZ = 0;
		int mask = 1;
		for(Vec3i offset : Cube.CUBE_VERTICES_INT)
		{
			if((index & mask) > 0)
			{
				solidCount++;
				solidSumX += offset.x;
				solidSumY += offset.y;
				solidSumZ += offset.z;
			}
			mask *=  2;
		}
		// Each solid block adds +1 on an axis where its offset is 0 and -1 where it is 1.
		int vx = solidCount - 2 * solidSumX, vy = solidCount - 2 * solidSumY, vz = solidCount - 2 * solidSumZ;
		// This return also keeps counts 0 and 8, whose table entries are 0, from reaching the
		// division.
		if(vx == 0 && vy == 0 && vz == 0)
			return 0F;
		float length = Mth.sqrt(vx * vx + vy * vy + vz * vz);
		
		// Get f(n)
		float[] table = { 0, -3, -8, -15, Float.POSITIVE_INFINITY, 15, 8, 3, 0 };
		// The factor is negative for one to three solids and positive for five to seven; four
		// divides by infinity and gives 0. Example: a single solid at offset (0,0,0) gives
		// (1,1,1), length about 1.732, factor 1.732 / -3 ≈ -0.577.
		return length / table[solidCount];
	}
	
	private static Vec3f buildVertexNormal(int index)
	{
		// Sum of (1 - 2*offset) over the solid corners
		int solidCount = 0;
		int solidSumX = 0;
		int solidSumY = 0;
		int solidSumZ = 0;
		int mask = 1;
		for(Vec3i offset : Cube.CUBE_VERTICES_INT)
		{
			if((index & mask) > 0)
			{
				solidCount++;
				solidSumX += offset.x;
				solidSumY += offset.y;
				solidSumZ += offset.z;
			}
			mask *=  2;
		}
		int vx = solidCount - 2 * solidSumX, vy = solidCount - 2 * solidSumY, vz = solidCount - 2 * solidSumZ;
		if(vx == 0 && vy == 0 && vz == 0)
			return Vec3f.NAN;
		
		return Vec3f.getNormalized(vx, vy, vz);
	}
	
	private static Boolean isNonManifold(int index)
	{
		// After the XOR, a half-mask that is all clear or all set means index matches 0b10010110
		// across that half, or differs across all of it.
		int value = index ^ 0b10010110;
		for(int mask : new int[] {0b11110000, 0b11001100, 0b10101010})
		{
			int v1 = value & mask;
			if(v1 == 0 || v1 == mask)
				return true;
			mask ^= 0xFF;
			int v2 = value & mask;
			if(v2 == 0 || v2 == mask)
				return true;
		}
		// Also flags index equal to exactly one pair of bits k and 7-k, or to everything except
		// such a pair; for example 0b10000001 makes v zero.
		for(int mask : new int[] {0b10000001, 0b01000010, 0b00100100, 0b00011000})
		{
			int v = index ^ mask;
			if(v == 0 || v == 0xFF)
				return true;
		}
		return false;
	}

	/**
	 * Like getVertex, but re-checks each UNKNOWN neighbour in the world. The loop stops at the
	 * first block that still cannot be resolved, and the corner then stays at its cube position.
	 */
	private static Vertex getVertexWithUnknown(BlockCategory[] surroundingBlocks, Vec3i corner, BlockGetter world, BlockPos pos)
	{
		int x = corner.x, y = corner.y, z = corner.z;
		boolean hasUnknown = false, lockY = false;
		int flags = 0;
		int mask = 1;
		boolean isWorld = world instanceof LevelReader;
		MutableBlockPos checkPos = new MutableBlockPos();
		for(Vec3i offset : Cube.CUBE_VERTICES_INT)
		{
			int i = (x + offset.x) * 9 + (y + offset.y) * 3 + (z + offset.z);
			switch(surroundingBlocks[i])
			{
			case UNKNOWN:
				// Turns the 0..2 neighbourhood index back into a world position by subtracting 1
				// on each axis.
				checkPos.set(pos.getX() + x + offset.x - 1, pos.getY() + y + offset.y - 1, pos.getZ() + z + offset.z - 1);
				if(isWorld && !((LevelReader) world).hasChunkAt(checkPos))
				{
					hasUnknown = true;
					break;
				}
				// For each axis, the direction from this block toward the other blocks sharing the
				// corner; an offset of 1 gives the negative direction.
				Direction[] dirs = {
						Direction.fromAxisAndDirection(Axis.X, offset.x > 0 ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE),
						Direction.fromAxisAndDirection(Axis.Y, offset.y > 0 ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE),
						Direction.fromAxisAndDirection(Axis.Z, offset.z > 0 ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE)
				};
				
				boolean sameMesherRequired = false;
				FluidState fluid = world.getFluidState(checkPos);
				if(!fluid.isEmpty())
				{
					// A non-source fluid stays unresolved; a source is checked against its three
					// neighbours around the corner.
					if(!fluid.isSource())
					{
						hasUnknown = true;
						break;
					}
					for(Direction dir : dirs)
					{
						// Stepping back toward the corner keeps each coordinate within 0..2.
						int di = (x + offset.x + dir.getStepX()) * 9 + (y + offset.y + dir.getStepY()) * 3 + (z + offset.z + dir.getStepZ());
						switch (surroundingBlocks[di])
						{
						case SOLID:
							break;
						case UNKNOWN:
							FluidState neighborFluid = world.getFluidState(checkPos.relative(dir));
							if (!neighborFluid.isSourceOfType(fluid.getType()))
								hasUnknown = true;
							break;
						// An empty neighbour requires this block to use the cuboid mesher, and an
						// empty block above also limits how far the corner may drop.
						case EMPTY:
							sameMesherRequired = true;
							if(dir == Direction.UP)
								lockY = true;
							break;
						}
						if(hasUnknown)
							break;
					}
					if(hasUnknown)
						break;
				}
				BlockState state = world.getBlockState(checkPos);
				MesherData data = MesherRegistry.getMesherData(state.getBlock());
				
				//If the block has specific mesher information
				if(data != null)
				{
					//If the block has a specific mesher and it's not Cuboid, we can't know how it looks: unknown.
					if(data.mesherId() != null && !NCRMeshers.CUBOID.id().equals(data.mesherId()))
					{
						hasUnknown = true;
						break;
					}
					//If the block has an adapter, it may hide blocks.
					if(data.adapterId() != null)
						break;
					// Reached only when mesherId is null or the cuboid id, so this rejects blocks
					// without a mesher where a cuboid one is required.
					if(sameMesherRequired && !NCRMeshers.CUBOID.id().equals(data.mesherId()))
					{
						hasUnknown = true;
						break;
					}
				}
				else
				{
					//If we're still unknown and we have other variable data cubes, we can't know how they look: unknown
					if (sameMesherRequired)
					{
						hasUnknown = true;
						break;
					}
				}

				//If the state occludes, it counts as solid; if it has faces toward the corner, it is unknown.
				if(state.canOcclude())
				{
					flags |= mask;
				}
				// Any non-empty face of the block's shape toward the corner leaves the corner
				// unresolved, even when the bit was set just above.
				for(Direction dir : dirs)
					if (!state.getShape(world, checkPos).getFaceShape(dir).isEmpty())
					{
						hasUnknown = true;
						break;
					}
				break;
				
			// Sets the bit, then falls through to EMPTY's break.
			case SOLID:
			{
				flags |= mask;
			}
				
			case EMPTY:
				break;
			}
			if(hasUnknown)
				break;
			mask <<= 1;
		}
		if(hasUnknown)
			return CUBE_VERTICES[(x << 2) | (y << 1) | z];
		Vertex v = getVertexFromFlags(flags, corner);
		// The corner may sink at most 1/16 below its cube height; for example, at y = 1 a computed
		// 0.8 becomes 0.9375.
		if(lockY && v.getPosY() < y-0.0625F)
			return new Vertex(v.getPosX(), y-0.0625F, v.getPosZ(), Vec3f.NAN);
		return v;
	}
	
	private enum BlockCategory
	{
		EMPTY, SOLID, UNKNOWN;
		
		/**
		 * Base of the neighbourhood hash, with ordinals as its digits; reordering the constants
		 * changes every key.
		 */
		public static final int TYPE_COUNT = BlockCategory.values().length;
		
		/**
		 * Any fluid gives UNKNOWN before mesher data is read. A cuboid mesher gives SOLID only for
		 * non-snow blocks whose leaves tag matches isLeaves, an adapter alone gives EMPTY, and
		 * anything else, including a block with no data, gives UNKNOWN. The mesher id is checked
		 * first, so a block with both a cuboid mesher and an adapter follows the mesher rule.
		 */
		public static BlockCategory fromState(BlockGetter world, BlockPos pos, BlockState state, boolean isLeaves)
		{
			if(state.isAir())
				return EMPTY;
			FluidState fluid = world.getFluidState(pos);
			if(!fluid.isEmpty())
				return UNKNOWN;
			MesherData data = MesherRegistry.getMesherData(state.getBlock());
			if(data != null)
			{
				if(data.mesherId() != null)
				{
					if(!NCRMeshers.CUBOID.id().equals(data.mesherId()))
						return UNKNOWN;
					return (state.getBlock() != Blocks.SNOW && isLeaves == state.is(BlockTags.LEAVES)) ? SOLID : EMPTY;
				}
				if(data.adapterId() != null)
					return EMPTY;
			}
			return UNKNOWN;
		}
	}
}
