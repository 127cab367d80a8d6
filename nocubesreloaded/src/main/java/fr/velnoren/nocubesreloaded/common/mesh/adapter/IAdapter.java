package fr.velnoren.nocubesreloaded.common.mesh.adapter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Implementations live in AdapterRegistry and are picked per block through the adapter id in its
 * mesher data. The loaders move the block's model by the translation.
 */
public interface IAdapter
{
    /**
     * @return the offset to draw the block's model at, or null to draw it where it stands
     */
    @Nullable
    Vector3f getTranslation(BlockAndTintGetter level, BlockPos pos, BlockState state);
}
