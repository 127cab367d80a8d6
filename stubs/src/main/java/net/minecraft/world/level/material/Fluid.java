// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.material.Fluid (with FlowingFluid's getSource/getFlowing): only the members this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid type: the empty fluid, or the source or flowing form of a fluid (both forms are "the same" fluid). */
public class Fluid {
    final Fluid source;
    Fluid flowing;
    private final Supplier<Block> legacyBlock;

    /** The empty fluid or the source form of a fluid. */
    Fluid(Supplier<Block> legacyBlock) {
        this.source = this;
        this.flowing = this;
        this.legacyBlock = legacyBlock;
    }

    /** The flowing form of the given source fluid. */
    Fluid(Fluid source) {
        this.source = source;
        source.flowing = this;
        this.legacyBlock = source.legacyBlock;
    }

    public boolean isSame(Fluid fluid) {
        return fluid.source == this.source;
    }

    public FluidState defaultFluidState() {
        return new FluidState(this, this == Fluids.EMPTY ? 0 : 8, false);
    }

    public FluidState getSource(boolean falling) {
        return new FluidState(this.source, 8, falling);
    }

    /** A flowing state of this fluid with 1 to 8 eighths of fluid. */
    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(this.flowing, amount, falling);
    }

    /** The block that places this fluid state: air for the empty fluid, else the liquid block with its level. */
    protected BlockState createLegacyBlock(FluidState state) {
        BlockState block = this.legacyBlock.get().defaultBlockState();
        if (!block.hasProperty(LiquidBlock.LEVEL)) {
            return block;
        }
        int level = state.isSource() ? 0 : 8 - Math.min(state.getAmount(), 8) + (state.isFalling() ? 8 : 0);
        return block.setValue(LiquidBlock.LEVEL, level);
    }
}
