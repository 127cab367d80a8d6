/*
 * Maps a float triple to an object or, through ToInt, to an int; default overloads read the triple
 * from an ICoord3FSupplier.
 */
package fr.velnoren.nocubesreloaded.utils;

@FunctionalInterface
public interface ICoord3FFunction<T>
{
	T apply(float x, float y, float z);

	default T apply(ICoord3FSupplier pos)
	{
		return this.apply(pos.getX(), pos.getY(), pos.getZ());
	}

	@FunctionalInterface
	public interface ToInt
	{
		int apply(float x, float y, float z);

		default int apply(ICoord3FSupplier pos)
		{
			return this.apply(pos.getX(), pos.getY(), pos.getZ());
		}
	}
}
