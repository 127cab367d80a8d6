// Stand-in for Minecraft 1.21.10's net.minecraft.world.phys.shapes.VoxelShape: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

/** A block-space shape made of axis-aligned boxes, each {minX, minY, minZ, maxX, maxY, maxZ}. */
public class VoxelShape {
    private static final double EPSILON = 1.0E-7;

    private final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() {
        return this.boxes.isEmpty();
    }

    public void forAllBoxes(Shapes.DoubleLineConsumer action) {
        for (double[] b : this.boxes) {
            action.consume(b[0], b[1], b[2], b[3], b[4], b[5]);
        }
    }

    /** Calls the action once for each of the twelve edges of every box. */
    public void forAllEdges(Shapes.DoubleLineConsumer action) {
        for (double[] b : this.boxes) {
            double x1 = b[0], y1 = b[1], z1 = b[2], x2 = b[3], y2 = b[4], z2 = b[5];
            for (double y : new double[] {y1, y2}) {
                for (double z : new double[] {z1, z2}) {
                    action.consume(x1, y, z, x2, y, z);
                }
            }
            for (double x : new double[] {x1, x2}) {
                for (double z : new double[] {z1, z2}) {
                    action.consume(x, y1, z, x, y2, z);
                }
            }
            for (double x : new double[] {x1, x2}) {
                for (double y : new double[] {y1, y2}) {
                    action.consume(x, y, z1, x, y, z2);
                }
            }
        }
    }

    /**
     * The part of the shape lying on the given side of the block space, stretched across the whole
     * block along that side's axis; empty when no box reaches that side.
     */
    public VoxelShape getFaceShape(Direction direction) {
        int axis = direction.getAxis().ordinal();
        boolean positive = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        List<double[]> face = new ArrayList<>();
        for (double[] b : this.boxes) {
            if (positive ? b[axis + 3] >= 1.0 - EPSILON : b[axis] <= EPSILON) {
                double[] slice = b.clone();
                slice[axis] = 0.0;
                slice[axis + 3] = 1.0;
                face.add(slice);
            }
        }
        return face.isEmpty() ? Shapes.empty() : new VoxelShape(face);
    }
}
