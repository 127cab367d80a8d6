/*
 * Holds an immutable float triple with static helpers for normalizing, the cross product and
 * linear interpolation; applyCrossProduct hands the three components to any ICoord3FFunction, and
 * cross passes the constructor to build a Vec3f.
 */
package fr.velnoren.nocubesreloaded.common.utils;

/**
 * Immutable float vector. A vector with a NaN component stands for "no direction".
 */
public final class Vec3f
{
	public static final Vec3f NAN = new Vec3f(Float.NaN, Float.NaN, Float.NaN);
	public static final Vec3f ZERO = new Vec3f(0.0F, 0.0F, 0.0F);

	public final float x, y, z;

	public Vec3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vec3f(net.minecraft.core.Vec3i vec)
	{
		this(vec.getX(), vec.getY(), vec.getZ());
	}

	public boolean isNan()
	{
		return Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z);
	}

	/**
	 * A zero vector has no direction and gives NaN components.
	 */
	public static Vec3f getNormalized(float x, float y, float z)
	{
		// (3, 0, 4) has length 5 and gives (0.6, 0, 0.8); a zero vector gives 0/0, so NaN, which
		// isNan detects.
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		return new Vec3f(x / length, y / length, z / length);
	}

	public static Vec3f cross(float x0, float y0, float z0, float x1, float y1, float z1)
	{
		return applyCrossProduct(x0, y0, z0, x1, y1, z1, Vec3f::new);
	}

	public static <T> T applyCrossProduct(float x0, float y0, float z0, float x1, float y1, float z1, ICoord3FFunction<T> function)
	{
		// (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
		return function.apply(y0 * z1 - z0 * y1, z0 * x1 - x0 * z1, x0 * y1 - y0 * x1);
	}

	public static Vec3f lerp(float t, Vec3f from, Vec3f to)
	{
		// t of 0 gives from and 1 gives to; t is not clamped, so values outside that range
		// extrapolate.
		return new Vec3f(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
	}
}
