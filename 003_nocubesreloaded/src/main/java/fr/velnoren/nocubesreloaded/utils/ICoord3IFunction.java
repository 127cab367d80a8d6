/*
 * Maps an int triple to an object or, through ToInt, to an int. Default overloads take this
 * package's Vec3i, reading its x, y, z fields, or net.minecraft's Vec3i, reading its three
 * getters, and forward the components to apply.
 */
package fr.velnoren.nocubesreloaded.utils;

@FunctionalInterface
public interface ICoord3IFunction<T>
{
	T apply(int x, int y, int z);

	default T apply(Vec3i vec)
	{
		return this.apply(vec.x, vec.y, vec.z);
	}

	default T apply(net.minecraft.util.math.Vec3i vec)
	{
		return this.apply(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
	}

	@FunctionalInterface
	public interface ToInt
	{
		int apply(int x, int y, int z);

		default int apply(Vec3i vec)
		{
			return this.apply(vec.x, vec.y, vec.z);
		}

		default int apply(net.minecraft.util.math.Vec3i vec)
		{
			return this.apply(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
		}
	}
}
