/*
 * Immutable vertex made of three float coordinates and a normal, all fixed at construction. The
 * Vec3f constructor copies the components of pos but keeps normal as the given reference.
 */
package fr.velnoren.nocubesreloaded.mesh;

import fr.velnoren.nocubesreloaded.utils.Vec3f;

public class SimpleVertex implements IVertex
{

    private final float posX;
    private final float posY;
    private final float posZ;

    private final Vec3f normal;

    public SimpleVertex(float x, float y, float z, Vec3f normal)
    {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.normal = normal;
    }

    public SimpleVertex(Vec3f pos, Vec3f normal)
    {
        this(pos.x, pos.y, pos.z, normal);
    }

    @Override
    public float getPosX()
    {
        return this.posX;
    }

    @Override
    public float getPosY()
    {
        return this.posY;
    }

    @Override
    public float getPosZ()
    {
        return this.posZ;
    }

    @Override
    public Vec3f getNormal()
    {
        return this.normal;
    }

}
