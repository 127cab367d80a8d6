/*
 * Describes a unit cube. It numbers the eight corners by coordinate bits, and for each of the six
 * faces it lists the four corners twice, as coordinates and as corner numbers, in the same order.
 * Direction lookups pick a face's table. getAtIndices and the quad builders use the number tables
 * to cut any eight-element per-corner array into faces, so changing one face table without its
 * twin puts coordinates and per-corner data out of step.
 */
package fr.velnoren.nocubesreloaded.utils;

import fr.velnoren.nocubesreloaded.mesh.IQuad;
import fr.velnoren.nocubesreloaded.mesh.IVertex;
import fr.velnoren.nocubesreloaded.mesh.Quad;

import it.unimi.dsi.fastutil.Arrays;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;

public class Cube
{
	/**
	 * Corners are ordered so that NormalMode's cross product of the diagonals, (v0 − v2) × (v1 −
	 * v3), points out of the cube. For NORTH that is (1,1,0) × (1,−1,0) = (0,0,−2), toward
	 * negative z.
	 */
	public static final Vec3f[] NORTH_QUAD = new Vec3f[] {new Vec3f(1.0f, 1.0f, 0.0f), new Vec3f(1.0f, 0.0f, 0.0f), new Vec3f(0.0f, 0.0f, 0.0f), new Vec3f(0.0f, 1.0f, 0.0f)};
	public static final Vec3f[] SOUTH_QUAD = new Vec3f[] {new Vec3f(0.0f, 1.0f, 1.0f), new Vec3f(0.0f, 0.0f, 1.0f), new Vec3f(1.0f, 0.0f, 1.0f), new Vec3f(1.0f, 1.0f, 1.0f)};
	public static final Vec3f[] EAST_QUAD = new Vec3f[] {new Vec3f(1.0f, 1.0f, 1.0f), new Vec3f(1.0f, 0.0f, 1.0f), new Vec3f(1.0f, 0.0f, 0.0f), new Vec3f(1.0f, 1.0f, 0.0f)};
	public static final Vec3f[] WEST_QUAD = new Vec3f[] {new Vec3f(0.0f, 1.0f, 0.0f), new Vec3f(0.0f, 0.0f, 0.0f), new Vec3f(0.0f, 0.0f, 1.0f), new Vec3f(0.0f, 1.0f, 1.0f)};
	public static final Vec3f[] TOP_QUAD = new Vec3f[] {new Vec3f(0.0f, 1.0f, 0.0f), new Vec3f(0.0f, 1.0f, 1.0f), new Vec3f(1.0f, 1.0f, 1.0f), new Vec3f(1.0f, 1.0f, 0.0f)};
	public static final Vec3f[] BOT_QUAD = new Vec3f[] {new Vec3f(0.0f, 0.0f, 1.0f), new Vec3f(0.0f, 0.0f, 0.0f), new Vec3f(1.0f, 0.0f, 0.0f), new Vec3f(1.0f, 0.0f, 1.0f)};

	/**
	 * Corner numbers are in the same order as the matching *_QUAD, e.g. NORTH 6,4,0,2 is (1,1,0),
	 * (1,0,0), (0,0,0), (0,1,0). All numbers are below 8, so source arrays need eight elements.
	 */
	public static final int[] NORTH_INDICES = new int[] {6, 4, 0, 2};
	public static final int[] SOUTH_INDICES = new int[] {3, 1, 5, 7};
	public static final int[] EAST_INDICES = new int[] {7, 5, 4, 6};
	public static final int[] WEST_INDICES = new int[] {2, 0, 1, 3};
	public static final int[] TOP_INDICES = new int[] {2, 3, 7, 6};
	public static final int[] BOT_INDICES = new int[] {1, 0, 4, 5};

	// Numbered so the 3 last bits represents the coordinate
	// x: Bit 2, y: Bit 1, z: Bit 0
	public static final Vec3f[] CUBE_VERTICES_FLOAT = new Vec3f[] {
	        new Vec3f(0.0f, 0.0f, 0.0f),
	        new Vec3f(0.0f, 0.0f, 1.0f),
	        new Vec3f(0.0f, 1.0f, 0.0f),
	        new Vec3f(0.0f, 1.0f, 1.0f),
	        new Vec3f(1.0f, 0.0f, 0.0f),
	        new Vec3f(1.0f, 0.0f, 1.0f),
	        new Vec3f(1.0f, 1.0f, 0.0f),
	        new Vec3f(1.0f, 1.0f, 1.0f)
	};

	/**
	 * Same corners and numbering as the float table.
	 */
	public static final Vec3i[] CUBE_VERTICES_INT = new Vec3i[] {
	        new Vec3i(0, 0, 0),
	        new Vec3i(0, 0, 1),
	        new Vec3i(0, 1, 0),
	        new Vec3i(0, 1, 1),
	        new Vec3i(1, 0, 0),
	        new Vec3i(1, 0, 1),
	        new Vec3i(1, 1, 0),
	        new Vec3i(1, 1, 1)
	};

	/**
	 * Returns the shared static array itself, so writing into it changes that face for every
	 * caller.
	 */
	public static Vec3f[] faceQuad(Direction side)
	{
		switch (side)
		{
			case NORTH: return NORTH_QUAD;
			case SOUTH: return SOUTH_QUAD;
			case EAST : return EAST_QUAD;
			case WEST : return WEST_QUAD;
			case UP   : return TOP_QUAD;
			case DOWN : return BOT_QUAD;
			default   : return new Vec3f[0];
		}
	}

	public static int[] faceIndices(Direction side)
	{
		switch (side)
		{
			case NORTH: return NORTH_INDICES;
			case SOUTH: return SOUTH_INDICES;
			case EAST : return EAST_INDICES;
			case WEST : return WEST_INDICES;
			case UP   : return TOP_INDICES;
			case DOWN : return BOT_INDICES;
			default   : return new int[0];
		}
	}

	/**
	 * Copies references in face order into dest[0..3], e.g. UP takes src[2], src[3], src[7],
	 * src[6]. dest needs four slots.
	 */
	public static <T> void getAtIndices(T[] src, T[] dest, Direction side)
	{
		int[] indices = faceIndices(side);
		dest[0] = src[indices[0]];
		dest[1] = src[indices[1]];
		dest[2] = src[indices[2]];
		dest[3] = src[indices[3]];
	}

	public static Stream<Vec3f> faceQuadStream(Direction side)
	{
		return Stream.of(faceQuad(side));
	}

	public static Stream<Vec3f> cubeVerticesStream()
	{
		return Stream.of(CUBE_VERTICES_FLOAT);
	}

	public static Stream<Vec3i> cubeVerticesIntStream()
	{
		return Stream.of(CUBE_VERTICES_INT);
	}

	/**
	 * Yields size³ offsets with x outermost and z innermost: size 2 gives (0,0,0), (0,0,1),
	 * (0,1,0)… Size 0 or below gives an empty stream.
	 */
	public static Stream<BlockPos> cubePosStream(BlockPos start, int size)
	{
		return IntStream.range(0, size).mapToObj(x -> IntStream.range(0, size).mapToObj(y -> IntStream.range(0, size).mapToObj(z -> start.func_177982_a(x, y, z)))).flatMap(layer -> layer.flatMap(column -> column));
	}

	public static IQuad[] toCuboidQuads(IVertex[] vertices, String group)
	{
		// Throws before building anything if fewer than eight vertices are given. Extra vertices
		// are ignored.
		Arrays.ensureFromTo(vertices.length, 8, 8);

		// Faces come out as north, south, east, west, up, down, and each corner vertex is passed
		// to three faces.
		return new IQuad[] {
				quad(vertices, group, Direction.NORTH, NORTH_INDICES),
				quad(vertices, group, Direction.SOUTH, SOUTH_INDICES),
				quad(vertices, group, Direction.EAST , EAST_INDICES),
				quad(vertices, group, Direction.WEST , WEST_INDICES),
				quad(vertices, group, Direction.UP   , TOP_INDICES),
				quad(vertices, group, Direction.DOWN , BOT_INDICES)
		};
	}

	public static IQuad toFaceQuads(IVertex[] vertices, String group, Direction side)
	{
		return quad(vertices, group, side, faceIndices(side));
	}

	private static IQuad quad(IVertex[] vertices, String group, Direction side, int[] indices)
	{
		// Vertex order follows indices, which keeps the face's outward winding.
		return new Quad(group, side, vertices[indices[0]], vertices[indices[1]], vertices[indices[2]], vertices[indices[3]]);
	}
}
