package fr.velnoren.nocubesreloaded.mesh;

import fr.velnoren.nocubesreloaded.utils.Vec3f;

import net.minecraft.util.Direction;

/**
 * Define a basic vertex of a shape.
 */
public interface IVertex
{

    float getPosX();

    float getPosY();

    float getPosZ();

    /**
     * Utility method to retrieves all at once.
     * 
     * @return A vector with x, y and z components
     */
    default Vec3f getPos()
    {
        return new Vec3f(this.getPosX(), this.getPosY(), this.getPosZ());
    }

    Vec3f getNormal();

    /**
     * Maps the block-local position onto the face, assuming coordinates run from 0 to 1. For
     * example, (0.25, 0.75, 0) on NORTH gives U = 0.75 and V = 0.25.
     */
    default float getFaceCoordinateU(Direction dir)
    {
        switch (dir)
        {
        case EAST:
            return 1 - this.getPosZ();
        case SOUTH:
            return this.getPosX();
        case UP:
        case DOWN:
            return this.getPosX();
        case WEST:
            return this.getPosZ();
        default:
            return 1 - this.getPosX();
        }
    }

    /**
     * Top and bottom faces take V from z, flipped on DOWN. Side faces use 1 - y, so V = 0 at the
     * top of the block.
     */
    default float getFaceCoordinateV(Direction dir)
    {
        Direction.Axis axis = dir.func_176740_k();
        if (axis == Direction.Axis.Y)
            return dir == Direction.UP ? this.getPosZ() : 1 - this.getPosZ();
        else
            return 1 - this.getPosY();
    }

}
