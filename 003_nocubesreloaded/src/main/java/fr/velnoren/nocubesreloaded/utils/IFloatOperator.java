/*
 * Maps one float to another as a primitive single-argument operator.
 */
package fr.velnoren.nocubesreloaded.utils;

public interface IFloatOperator
{
	float apply(float input);
}
