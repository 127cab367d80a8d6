// Stand-in for Minecraft 1.21.10's net.minecraft.core.Direction: only the members this mod calls.
package net.minecraft.core;

import java.util.Locale;

/** The six faces, in 3D data value order: down, up, north, south, west, east. */
public enum Direction {
    DOWN(1, Axis.Y, AxisDirection.NEGATIVE, new Vec3i(0, -1, 0)),
    UP(0, Axis.Y, AxisDirection.POSITIVE, new Vec3i(0, 1, 0)),
    NORTH(3, Axis.Z, AxisDirection.NEGATIVE, new Vec3i(0, 0, -1)),
    SOUTH(2, Axis.Z, AxisDirection.POSITIVE, new Vec3i(0, 0, 1)),
    WEST(5, Axis.X, AxisDirection.NEGATIVE, new Vec3i(-1, 0, 0)),
    EAST(4, Axis.X, AxisDirection.POSITIVE, new Vec3i(1, 0, 0));

    private static final Direction[] VALUES = values();

    private final int oppositeIndex;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(int oppositeIndex, Axis axis, AxisDirection axisDirection, Vec3i normal) {
        this.oppositeIndex = oppositeIndex;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = normal;
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public static Direction from3DDataValue(int index) {
        return VALUES[Math.abs(index % VALUES.length)];
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection axisDirection) {
        return switch (axis) {
            case X -> axisDirection == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> axisDirection == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> axisDirection == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The direction whose normal is closest to the given vector (largest dot product); NORTH for a zero vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        return getApproximateNearest((float) x, (float) y, (float) z);
    }

    public static Direction getApproximateNearest(float x, float y, float z) {
        Direction nearest = NORTH;
        float best = Float.MIN_VALUE;
        for (Direction direction : VALUES) {
            float dot = x * direction.normal.getX() + y * direction.normal.getY() + z * direction.normal.getZ();
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return nearest;
    }

    public Direction getOpposite() {
        return VALUES[this.oppositeIndex];
    }

    public Axis getAxis() {
        return this.axis;
    }

    public AxisDirection getAxisDirection() {
        return this.axisDirection;
    }

    public Vec3i getUnitVec3i() {
        return this.normal;
    }

    public int getStepX() {
        return this.normal.getX();
    }

    public int getStepY() {
        return this.normal.getY();
    }

    public int getStepZ() {
        return this.normal.getZ();
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z
    }

    public enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return this.step;
        }
    }
}
