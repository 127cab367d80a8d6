/*
 * Turns a block mesh into baked quads for one side at render time. CustomBlockModel calls decorate
 * from getQuads, and MeshDecorators builds the implementations.
 */
package fr.velnoren.nocubesreloaded.client;

import fr.velnoren.nocubesreloaded.mesh.IBlockMesh;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.block.BlockState;
import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.util.Direction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.IModelData;

@OnlyIn(Dist.CLIENT)
public interface IMeshDecorator
{
    @Nonnull
    List<BakedQuad> decorate(@Nullable IBlockMesh mesh, @Nullable BlockState state, @Nullable Direction side, @Nonnull Random rand, boolean hasSnow, @Nonnull IModelData extraData);

    /**
     * Empty means no opinion, so CustomBlockModel uses its base model's ambient occlusion setting.
     */
    default Optional<Boolean> isAmbientOcclusion()
    {
        return Optional.empty();
    }
}
