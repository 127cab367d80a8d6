/*
 * Three normal modes plus static helpers for turning a quad or side into a unit normal.
 * correctNormal adjusts a given normal so that its component along a side's axis leads the other
 * two. getQuadNormal prefers the quad's own face normal and falls back to getDirectionNormal,
 * which reads a fixed six-entry table.
 */
package fr.velnoren.nocubesreloaded.lite.utils;

import fr.velnoren.nocubesreloaded.base.mesh.Quad;
import fr.velnoren.nocubesreloaded.base.utils.Vec3f;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public enum NormalMode {
    FROM_DIRECTION,
    
    FROM_QUAD,
    
    FROM_VERTEX;
    
    
    public static Vec3f correctNormal(Vec3f normal, Direction dir)
    {
        // A NaN normal is passed back untouched, so callers still have to handle NaN themselves.
        if (normal.isNan()) return normal;

        // Make the component along the side's axis dominate the other components,
        // keeping the normal unchanged when it already does by a small margin.
        float contribution0 = Mth.m_14154_(normal.x * dir.m_122429_() + normal.y * dir.m_122430_() + normal.z * dir.m_122431_());
        float contribution1 = switch (dir.m_122434_())
        {
            case X -> Math.max(Mth.m_14154_(normal.y), Mth.m_14154_(normal.z));
            case Y -> Math.max(Mth.m_14154_(normal.x), Mth.m_14154_(normal.z));
            case Z -> Math.max(Mth.m_14154_(normal.x), Mth.m_14154_(normal.y));
        };
        float threshold = contribution1 + 0.01f;
        // The 0.01 margin means a normal whose axis term only ties with the larger other term
        // still gets corrected.
        if (contribution0 >= threshold) return normal;

        float nx = normal.x;
        float ny = normal.y;
        float nz = normal.z;
        // Only the axis component is overwritten, with the threshold value carrying the side's
        // sign; the other two components are kept as they are.
        float comp = threshold * dir.m_122421_().m_122540_();
        switch(dir.m_122434_())
        {
            case X -> nx = comp;
            case Y -> ny = comp;
            case Z -> nz = comp;
        }

        // Overwriting one component changes the vector's length, so the result is renormalized.
        return Vec3f.getNormalized(nx, ny, nz);
    }
    
    public static Vec3f getQuadNormal(Quad quad)
    {
        Vec3f faceNormal = quad.getFaceNormal();
        if (!faceNormal.isNan()) 
        {
            return faceNormal;
        } 
        else 
        {
            return getDirectionNormal(quad.getSide());
        }
    }
    
    public static Vec3f getDirectionNormal(Direction dir) {
        // The table is built in the order DOWN, UP, NORTH, SOUTH, WEST, EAST, so the m_122411_
        // index must follow that order and stay within 0 to 5.
        return NORMAL_MAP[dir.m_122411_()];
    }
    
    /**
     * The vectors are built once, and the same instances are returned on every lookup.
     */
    private static final Vec3f[] NORMAL_MAP = {new Vec3f(Direction.DOWN.m_122436_()),
                                               new Vec3f(Direction.UP.m_122436_()),
                                               new Vec3f(Direction.NORTH.m_122436_()),
                                               new Vec3f(Direction.SOUTH.m_122436_()),
                                               new Vec3f(Direction.WEST.m_122436_()),
                                               new Vec3f(Direction.EAST.m_122436_())};
}
