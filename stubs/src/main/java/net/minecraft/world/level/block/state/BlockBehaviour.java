// Stand-in for Minecraft 1.21.10's net.minecraft.world.level.block.state.BlockBehaviour: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block's states share; BlockState asks its block through these methods. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final String descriptionId;

    /** The id must be set on the properties (setId), as the game requires. */
    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        ResourceKey<Block> id = Objects.requireNonNull(properties.id, "Block id not set");
        this.descriptionId = "block." + id.location().getNamespace() + "." + id.location().getPath().replace('/', '.');
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        return false;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        ResourceKey<Block> id;
        boolean canOcclude = true;
        boolean isAir;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /** No collision also means the block hides nothing behind it. */
        public Properties noCollision() {
            // This only clears occlusion. The game also marks the block as having no collision,
            // which this stub does not track.
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }
}
