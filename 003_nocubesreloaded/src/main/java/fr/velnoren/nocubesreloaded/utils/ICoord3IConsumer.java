/*
 * Receives an int triple; the defaults unpack this package's Vec3i fields or net.minecraft's Vec3i
 * getters.
 */
package fr.velnoren.nocubesreloaded.utils;

@FunctionalInterface
public interface ICoord3IConsumer
{
	void accept(int x, int y, int z);

	default void accept(Vec3i vec)
	{
		this.accept(vec.x, vec.y, vec.z);
	}

	default void accept(net.minecraft.util.math.Vec3i vec)
	{
		this.accept(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
	}
}
