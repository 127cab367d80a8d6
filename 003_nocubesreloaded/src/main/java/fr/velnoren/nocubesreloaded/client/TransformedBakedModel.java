/*
 * Wraps a block model so every quad it hands out passes through a caller-supplied UnaryOperator,
 * while model data and all other properties come unchanged from the wrapped model. Both quad
 * queries fetch the base model's list and map it through transformAll. Nothing is cached, so the
 * operator runs again on every query.
 */
package fr.velnoren.nocubesreloaded.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.UnaryOperator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.vecmath.Matrix4f;

import net.minecraft.block.BlockState;
import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.model.ItemCameraTransforms;
import net.minecraft.client.renderer.model.ItemOverrideList;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IEnviromentBlockReader;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.IDynamicBakedModel;
import net.minecraftforge.client.model.data.IModelData;

import org.apache.commons.lang3.tuple.Pair;

@OnlyIn(Dist.CLIENT)
public class TransformedBakedModel implements IDynamicBakedModel {

    private final IBakedModel baseModel;
    private final UnaryOperator<BakedQuad> transform;

    public TransformedBakedModel(IBakedModel baseModel, UnaryOperator<BakedQuad> transform) {
        this.baseModel = baseModel;
        this.transform = transform;
    }

    /**
     * Builds a new list with one transformed quad per input, in the same order, leaving the base
     * model's list untouched; an empty input gives an empty list.
     */
    private List<BakedQuad> transformAll(List<BakedQuad> quads) {
        List<BakedQuad> newQuads = new ArrayList<>();
        for (BakedQuad q : quads) {
            newQuads.add(transform.apply(q));
        }
        return newQuads;
    }

    @Override
    @Nonnull
    public IModelData getModelData(@Nonnull IEnviromentBlockReader world, @Nonnull BlockPos pos, @Nonnull BlockState state, @Nonnull IModelData tileData) {
        // Delegated so the base model builds its own data, which getQuads then forwards to it
        // unchanged.
        return baseModel.getModelData(world, pos, state, tileData);
    }

    @Override
    @Nonnull
    public List<BakedQuad> func_200117_a(@Nullable BlockState state, @Nullable Direction side, @Nonnull Random rand) {
        // Same transform as getQuads, for the query without model data.
        return transformAll(baseModel.func_200117_a(state, side, rand));
    }

    @Override
    @Nonnull
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, @Nonnull Random rand, @Nonnull IModelData extraData) {
        return transformAll(baseModel.getQuads(state, side, rand, extraData));
    }

    /**
     * This and the remaining methods delegate directly, so ambient occlusion, the particle
     * texture, perspective handling, camera transforms, overrides and the other flags stay those
     * of the base model.
     */
    @Override
    public boolean func_177555_b() {
        return baseModel.func_177555_b();
    }

    @Override
    public boolean isAmbientOcclusion(BlockState state) {
        return baseModel.isAmbientOcclusion(state);
    }

    @Override
    public boolean func_177556_c() {
        return baseModel.func_177556_c();
    }

    @Override
    public boolean func_188618_c() {
        return baseModel.func_188618_c();
    }

    @Override
    public TextureAtlasSprite func_177554_e() {
        return baseModel.func_177554_e();
    }

    @Override
    public TextureAtlasSprite getParticleTexture(@Nonnull IModelData data) {
        return baseModel.getParticleTexture(data);
    }

    @Override
    public Pair<? extends IBakedModel, Matrix4f> handlePerspective(ItemCameraTransforms.TransformType cameraTransformType) {
        return baseModel.handlePerspective(cameraTransformType);
    }

    @Override
    public ItemCameraTransforms func_177552_f() {
        return baseModel.func_177552_f();
    }

    @Override
    public ItemOverrideList func_188617_f() {
        return baseModel.func_188617_f();
    }
}
