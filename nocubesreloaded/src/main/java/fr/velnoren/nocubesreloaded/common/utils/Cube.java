/*
 * Builds one face Quad of a cube from its eight corner vertices, picking the four corners that lie
 * on the given side.
 */
package fr.velnoren.nocubesreloaded.common.utils;

import fr.velnoren.nocubesreloaded.common.mesh.Quad;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;

import net.minecraft.core.Direction;

/**
 * Utility to quickly calculate the vertex indices depending on the orientation.
 */
public class Cube {

    /**
     * Each list names the corners on that face, in the order Quad.build receives them; for
     * example, north uses 6, 4, 0 and 2, all with z = 0.
     */
    private static final int[] NORTH_INDICES = new int[] { 6, 4, 0, 2 };
    private static final int[] SOUTH_INDICES = new int[] { 3, 1, 5, 7 };
    private static final int[] EAST_INDICES =  new int[] { 7, 5, 4, 6 };
    private static final int[] WEST_INDICES =  new int[] { 2, 0, 1, 3 };
    private static final int[] TOP_INDICES =   new int[] { 2, 3, 7, 6 };
    private static final int[] BOT_INDICES =   new int[] { 1, 0, 4, 5 };

    /**
     * The rows follow Direction.get3DDataValue: down, up, north, south, west, east.
     */
    private static final int[][] FACE_INDICES = new int[][] {
            BOT_INDICES,
            TOP_INDICES,
            NORTH_INDICES,
            SOUTH_INDICES,
            WEST_INDICES,
            EAST_INDICES
    };


    /**
     * The corner at index i has x = i / 4, y = (i / 2) % 2 and z = i % 2, so index 6 is (1, 1, 0).
     */
    public static final Vec3i[] CUBE_VERTICES_INT = new Vec3i[] {
            new Vec3i(0, 0, 0),
            new Vec3i(0, 0, 1),
            new Vec3i(0, 1, 0),
            new Vec3i(0, 1, 1),
            new Vec3i(1, 0, 0),
            new Vec3i(1, 0, 1),
            new Vec3i(1, 1, 0),
            new Vec3i(1, 1, 1)
    };

    /**
     * vertices must hold at least the eight corners, in the order of CUBE_VERTICES_INT.
     */
    public static Quad toFaceQuads(Vertex[] vertices, Direction side) {
        int[] indices = FACE_INDICES[side.get3DDataValue()];
        return Quad.build(side, vertices[indices[0]], vertices[indices[1]], vertices[indices[2]], vertices[indices[3]]);
    }
}
