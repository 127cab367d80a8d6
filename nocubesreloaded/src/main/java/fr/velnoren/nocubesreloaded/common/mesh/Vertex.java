/*
 * Stores a final position and normal, and maps the position to 0–1 texture coordinates on a given
 * block face.
 */
package fr.velnoren.nocubesreloaded.common.mesh;

import fr.velnoren.nocubesreloaded.common.utils.Vec3f;

import net.minecraft.core.Direction;

public final class Vertex
{
	private final float posX, posY, posZ;
	private final Vec3f normal;

	public Vertex(float x, float y, float z, Vec3f normal)
	{
		this.posX = x;
		this.posY = y;
		this.posZ = z;
		this.normal = normal;
	}

	public Vertex(Vec3f pos, Vec3f normal)
	{
		this(pos.x, pos.y, pos.z, normal);
	}

	public float getPosX()
	{
		return posX;
	}

	public float getPosY()
	{
		return posY;
	}

	public float getPosZ()
	{
		return posZ;
	}

	public Vec3f getNormal()
	{
		return normal;
	}

	public float getFaceCoordinateU(Direction dir)
	{
		// WEST takes the default and uses z; on EAST a vertex at z=0.25 gets u=0.75, mirroring the
		// axis.
		switch (dir)
		{
			case UP:
			case DOWN:
			case SOUTH:
				return getPosX();
			case EAST:
				return 1.0F - getPosZ();
			case NORTH:
				return 1.0F - getPosX();
			default:
				return getPosZ();
		}
	}

	public float getFaceCoordinateV(Direction dir)
	{
		// Side faces use 1 - y, so v rises as y falls; DOWN mirrors the z that UP uses.
		if (dir.getAxis() == Direction.Axis.Y)
			return dir == Direction.UP ? getPosZ() : 1.0F - getPosZ();
		else
			return 1.0F - getPosY();
	}
}
