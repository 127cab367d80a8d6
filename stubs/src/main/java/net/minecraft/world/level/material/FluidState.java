// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.material.FluidState: only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid, the eighths of a block it fills (8 for a source, 0 for empty) and whether it falls. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return this.type;
    }

    public int getAmount() {
        return this.amount;
    }

    public boolean isFalling() {
        return this.falling;
    }

    public boolean isEmpty() {
        return this.type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && this.type.source == this.type;
    }

    public boolean isSourceOfType(Fluid fluid) {
        return this.type == fluid && isSource();
    }

    public BlockState createLegacyBlock() {
        return this.type.createLegacyBlock(this);
    }

    /** A full block when the same fluid lies above, else amount / 9 (a source stands 8/9 high). */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return this.type.isSame(level.getFluidState(pos.above()).getType()) ? 1.0F : this.amount / 9.0F;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof FluidState f && this.type == f.type && this.amount == f.amount && this.falling == f.falling;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.amount, this.falling);
    }
}
