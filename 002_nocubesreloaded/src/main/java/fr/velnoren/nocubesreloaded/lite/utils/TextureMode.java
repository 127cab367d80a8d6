/*
 * Chooses how texture U and V coordinates are assigned to a quad's vertices, either passing
 * through a value the caller supplies or deriving one from vertex positions on the quad's face.
 * getU and getV work the same way, one per axis.
 */
package fr.velnoren.nocubesreloaded.lite.utils;

import fr.velnoren.nocubesreloaded.base.mesh.Quad;
import fr.velnoren.nocubesreloaded.base.mesh.Vertex;

import net.minecraft.util.Direction;

public enum TextureMode
{
    /**
     * FULL_TEXTURE returns the caller's baseValue unchanged; INTERPOLATE ignores it.
     */
    FULL_TEXTURE, INTERPOLATE;

    public float getU(Vertex vertex, Quad quad, float baseValue)
    {
        switch (this) {
        case INTERPOLATE:
            Direction dir = quad.getSide();
            float vertexU = vertex.getFaceCoordinateU(dir);
            float maxU = vertexU;
            float minU = vertexU;
            float u;

            // Reads vertices 0 to 3, so the quad must have four; seeding min and max with the
            // vertex's own value keeps it in the range.
            for (int i = 0; i != 4; i++)
            {
                u = quad.getVertex(i).getFaceCoordinateU(dir);
                if (u > maxU)
                    maxU = u;
                if (u < minU)
                    minU = u;
            }
            // Centres the quad's span on 0.5: for face U values 2.0 to 3.0, a vertex at 3.0 gives
            // 3.0 - 2.5 + 0.5 = 1.0.
            return vertexU - (minU + maxU) / 2 + 0.5f;
        default:
            return baseValue;
        }
    }

    public float getV(Vertex vertex, Quad quad, float baseValue)
    {
        switch (this)
        {
        case INTERPOLATE:
            Direction dir = quad.getSide();
            float vertexV = vertex.getFaceCoordinateV(dir);
            float maxV = vertexV;
            float minV = vertexV;
            float v;

            for (int i = 0; i != 4; i++)
            {
                v = quad.getVertex(i).getFaceCoordinateV(dir);
                if (v > maxV)
                    maxV = v;
                if (v < minV)
                    minV = v;
            }
            // Same centring as getU, on the face's V axis.
            return vertexV - (minV + maxV) / 2 + 0.5f;
        default:
            return baseValue;
        }
    }
}
