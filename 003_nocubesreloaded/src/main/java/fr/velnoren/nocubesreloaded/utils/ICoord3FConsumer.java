/*
 * Receives a float triple; the default overload unpacks an ICoord3FSupplier.
 */
package fr.velnoren.nocubesreloaded.utils;

@FunctionalInterface
public interface ICoord3FConsumer
{
	void accept(float x, float y, float z);

	default void accept(ICoord3FSupplier pos)
	{
		this.accept(pos.getX(), pos.getY(), pos.getZ());
	}
}
