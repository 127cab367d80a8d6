// Stand-in for Minecraft 1.21.10's net.minecraft.world.phys.shapes.Shapes: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.<double[]>of(new double[] {0, 0, 0, 1, 1, 1}));

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block space (0..1); a box with no volume is empty. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Inverted bounds give an empty shape here; the game throws IllegalArgumentException.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) {
            return EMPTY;
        }
        return new VoxelShape(List.<double[]>of(new double[] {minX, minY, minZ, maxX, maxY, maxZ}));
    }

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
