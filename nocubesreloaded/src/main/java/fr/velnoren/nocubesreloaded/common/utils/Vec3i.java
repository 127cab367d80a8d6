package fr.velnoren.nocubesreloaded.common.utils;

/**
 * Immutable int vector, used for the corners of the unit cube.
 */
public final class Vec3i
{
	public final int x, y, z;

	/**
	 * No range check. Cube only uses components 0 and 1.
	 */
	public Vec3i(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
