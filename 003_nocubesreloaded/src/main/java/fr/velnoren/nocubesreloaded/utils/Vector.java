/*
 * Computes cross products and normalised vectors from float components, handing the three results
 * to a callback. Supply variants pass them to an ICoord3FConsumer and return nothing. Apply
 * variants return whatever an ICoord3FFunction builds, as NormalMode does with
 * Vec3f::getNormalized on a face's diagonals. The ICoord3FSupplier overloads unpack x, y, z and
 * forward to the float form.
 */
package fr.velnoren.nocubesreloaded.utils;

import net.minecraft.util.math.MathHelper;

public class Vector
{
	public static void SupplyCrossProduct(float x0, float y0, float z0, float x1, float y1, float z1, ICoord3FConsumer consumer)
	{
		// Right-hand rule: (1,0,0) × (0,1,0) gives crossX 0, crossY 0, crossZ 1, and swapping the
		// operands flips the sign.
		float crossX = y0 * z1 - z0 * y1;
		float crossY = z0 * x1 - x0 * z1;
		float crossZ = x0 * y1 - y0 * x1;

		consumer.accept(crossX, crossY, crossZ);
	}

	public static void SupplyCrossProduct(ICoord3FSupplier vec0, ICoord3FSupplier vec1, ICoord3FConsumer consumer)
	{
		SupplyCrossProduct(vec0.getX(), vec0.getY(), vec0.getZ(), vec1.getX(), vec1.getY(), vec1.getZ(), consumer);
	}

	public static <T> T ApplyCrossProduct(float x0, float y0, float z0, float x1, float y1, float z1, ICoord3FFunction<T> consumer)
	{
		float crossX = y0 * z1 - z0 * y1;
		float crossY = z0 * x1 - x0 * z1;
		float crossZ = x0 * y1 - y0 * x1;

		return consumer.apply(crossX, crossY, crossZ);
	}

	public static <T> T ApplyCrossProduct(ICoord3FSupplier vec0, ICoord3FSupplier vec1, ICoord3FFunction<T> consumer)
	{
		return ApplyCrossProduct(vec0.getX(), vec0.getY(), vec0.getZ(), vec1.getX(), vec1.getY(), vec1.getZ(), consumer);
	}

	public static void SupplyNormalized(float x, float y, float z, ICoord3FConsumer consumer)
	{
		// All three components are divided by the same length value, so direction is kept and only
		// magnitude changes; ApplyNormalized repeats this.
		float length = MathHelper.func_76129_c(x * x + y * y + z * z);
		consumer.accept(x / length, y / length, z / length);
	}

	public static void SupplyNormalized(ICoord3FSupplier vec, ICoord3FConsumer consumer)
	{
		SupplyNormalized(vec.getX(), vec.getY(), vec.getZ(), consumer);
	}

	public static <T> T ApplyNormalized(float x, float y, float z, ICoord3FFunction<T> consumer)
	{
		float length = MathHelper.func_76129_c(x * x + y * y + z * z);
		return consumer.apply(x / length, y / length, z / length);
	}

	public static <T> T ApplyNormalized(ICoord3FSupplier vec, ICoord3FFunction<T> consumer)
	{
		return ApplyNormalized(vec.getX(), vec.getY(), vec.getZ(), consumer);
	}
}
