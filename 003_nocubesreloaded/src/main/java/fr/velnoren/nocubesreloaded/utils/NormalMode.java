package fr.velnoren.nocubesreloaded.utils;

import fr.velnoren.nocubesreloaded.mesh.IQuad;
import fr.velnoren.nocubesreloaded.mesh.IVertex;

import net.minecraft.util.Direction;

public enum NormalMode
{
	USE_FACING, PER_QUAD, PER_VERTEX;

	/**
	 * Order is DOWN, UP, NORTH, SOUTH, WEST, EAST and must match the index getNormal reads from
	 * quad.getSide().func_176745_a().
	 */
	private Vec3f[] NORMAL_MAP = new Vec3f[] {
			new Vec3f(Direction.DOWN.func_176730_m()),
			new Vec3f(Direction.UP.func_176730_m()),
			new Vec3f(Direction.NORTH.func_176730_m()),
			new Vec3f(Direction.SOUTH.func_176730_m()),
			new Vec3f(Direction.WEST.func_176730_m()),
			new Vec3f(Direction.EAST.func_176730_m())
	};

	public Vec3f getNormal(IQuad quad, IVertex vertex) {
		// Cases fall through on purpose. PER_VERTEX drops to the quad normal when the vertex one
		// is NaN, and that in turn drops to the fixed facing normal.
		switch (this)
		{
			case PER_VERTEX:
				Vec3f vertexNormal = vertex.getNormal();
				if (!vertexNormal.isNan())
					return vertexNormal;
			case PER_QUAD:
				Vec3f faceNormal = quad.getFaceNormal();
				if (!faceNormal.isNan())
					return faceNormal;
			default:
				return NORMAL_MAP[quad.getSide().func_176745_a()];
		}
	}

	public static Vec3f getFaceNormal(Vec3f[] cube, Direction facing)
	{
		Vec3f[] quad = new Vec3f[4];
		Cube.getAtIndices(cube, quad, facing);
		return getFaceNormal(quad);
	}

	/**
	 * Assuming the quad is flat, compute the normal to the 4 points using the cross product
	 *
	 * <pre>
	 * 1/norm * 
	 *   (y0 * z1 - z0 * y1) e0
	 * + (z0 * x1 - x0 * z1) e1
	 * + (x0 * y1 - y0 * x1) e2
	 * </pre>
	 * , with
	 * <pre>
	 * (x0, y0, z0) = v0 - v2, (x1, y1, z1) = v1 - v3
	 * e0 = (1, 0, 0), e1 = (0, 1, 0), e2 = (0, 0, 1)
	 * norm = sqrt((y0 * z1 - z0 * y1)^2 + (z0 * x1 - x0 * z1)^2 + (x0 * y1 - y0 * x1)^2
	 * </pre>
	 */
	public static Vec3f getFaceNormal(Vec3f[] quad)
	{
		return getFaceNormal(quad[0], quad[1], quad[2], quad[3]);
	}

	/**
	 * Crosses the diagonals v0-v2 and v1-v3. For NORTH_QUAD these are (1,1,0) and (1,-1,0), giving
	 * (0,0,-2), i.e. -z before normalizing. Reversing the vertex order flips the sign.
	 */
	public static Vec3f getFaceNormal(Vec3f v0, Vec3f v1, Vec3f v2, Vec3f v3)
	{
		float dx0 = v0.x - v2.x;
		float dy0 = v0.y - v2.y;
		float dz0 = v0.z - v2.z;
		float dx1 = v1.x - v3.x;
		float dy1 = v1.y - v3.y;
		float dz1 = v1.z - v3.z;

		return Vector.ApplyCrossProduct(dx0, dy0, dz0, dx1, dy1, dz1, Vec3f::getNormalized);
	}
}
