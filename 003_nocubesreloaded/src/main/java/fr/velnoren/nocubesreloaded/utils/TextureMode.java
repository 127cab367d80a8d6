/*
 * Picks a texture coordinate for a vertex. FULL_TEXTURE returns the caller's baseValue.
 * INTERPOLATE places the vertex by where it lies among the quad's four corners along that face
 * axis; getU and getV differ only in axis.
 */
package fr.velnoren.nocubesreloaded.utils;

import fr.velnoren.nocubesreloaded.mesh.IQuad;
import fr.velnoren.nocubesreloaded.mesh.IVertex;

import net.minecraft.util.Direction;

public enum TextureMode
{
	FULL_TEXTURE,
	INTERPOLATE;

	public float getU(IVertex vertex, IQuad quad, float baseValue)
	{
		switch (this)
		{
			case INTERPOLATE: {
				Direction dir = quad.getSide();
				float vertexU = vertex.getFaceCoordinateU(dir);

				float maxU = vertexU;
				float minU = vertexU;
				for (int i = 0; i < 4; i++)
				{
					float u = quad.getVertex(i).getFaceCoordinateU(dir);
					if (u > maxU)
						maxU = u;
					if (u < minU)
						minU = u;
				}

				// Moves the quad's midpoint to 0.5 without scaling: corners at u 2.3 and 3.1 give
				// midpoint 2.7, so 2.3 maps to 0.1 and 3.1 to 0.9.
				return (vertexU - (minU + maxU) / 2f) + .5f;
			}
			case FULL_TEXTURE:
			default:
				return baseValue;
		}
	}

	public float getV(IVertex vertex, IQuad quad, float baseValue)
	{
		switch (this)
		{
			case INTERPOLATE: {
				Direction dir = quad.getSide();
				float vertexV = vertex.getFaceCoordinateV(dir);

				float maxV = vertexV;
				float minV = vertexV;
				for (int i = 0; i < 4; i++)
				{
					float v = quad.getVertex(i).getFaceCoordinateV(dir);
					if (v > maxV)
						maxV = v;
					if (v < minV)
						minV = v;
				}

				// Same recentring as getU, along v.
				return (vertexV - (minV + maxV) / 2f) + .5f;
			}
			case FULL_TEXTURE:
			default:
				return baseValue;
		}
	}
}
