/*
 * Exposes three float components read by the float consumer and function overloads.
 */
package fr.velnoren.nocubesreloaded.utils;

public interface ICoord3FSupplier
{
	float getX();

	float getY();

	float getZ();
}
