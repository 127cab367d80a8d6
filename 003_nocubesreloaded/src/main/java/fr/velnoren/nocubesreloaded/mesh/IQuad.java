/*
 * Read-only view of a quad: a group name, a facing side and indexed vertices, with a face normal
 * derived from them.
 */
package fr.velnoren.nocubesreloaded.mesh;

import fr.velnoren.nocubesreloaded.utils.Vec3f;
import fr.velnoren.nocubesreloaded.utils.Vector;

import net.minecraft.util.Direction;

/**
 * Simple record of the vertices of a quad mesh.
 */
public interface IQuad extends Iterable<IVertex>
{

    String getGroup();

    Direction getSide();

    IVertex getVertex(int index);

    /**
     * Normalized cross product of the two diagonals
     */
    default Vec3f getFaceNormal()
    {
        // Only indices 0 to 3 are read, so an implementation must expose at least four vertices.
        // Crossing the diagonals v0-v2 and v1-v3 lets all four vertices shape the normal, even on
        // a non-planar quad.
        IVertex v0 = getVertex(0);
        IVertex v1 = getVertex(1);
        IVertex v2 = getVertex(2);
        IVertex v3 = getVertex(3);
        
        float dx0 = v0.getPosX() - v2.getPosX();
        float dy0 = v0.getPosY() - v2.getPosY();
        float dz0 = v0.getPosZ() - v2.getPosZ();
        
        float dx1 = v1.getPosX() - v3.getPosX();
        float dy1 = v1.getPosY() - v3.getPosY();
        float dz1 = v1.getPosZ() - v3.getPosZ();
        
        return Vector.ApplyCrossProduct(dx0, dy0, dz0, dx1, dy1, dz1, Vec3f::getNormalized);
    }

}
