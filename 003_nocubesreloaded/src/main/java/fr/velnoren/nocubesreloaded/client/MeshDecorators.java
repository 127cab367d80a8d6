/*
 * Factories for IMeshDecorator lambdas that give a generated mesh the look of an existing baked
 * model. Each decorator bakes every IQuad from mesh.getQuads(side) through QuadBaker.buildQuad,
 * using one sprite, tint index and diffuse-lighting flag taken from a sample quad. The variants
 * differ in when that sample is taken. fromBakedModelMultiFace and fromBakedModel sample once,
 * when the decorator is created. The WithState variants sample on every call, using the real
 * state, side, Random and model data. fromBakedModel and fromBakedModelWithState can also
 * substitute snow QuadData.
 */
package fr.velnoren.nocubesreloaded.client;

import fr.velnoren.nocubesreloaded.client.QuadBaker.QuadData;
import fr.velnoren.nocubesreloaded.mesh.IQuad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Direction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.EmptyModelData;

@OnlyIn(Dist.CLIENT)
public class MeshDecorators
{
    public static IMeshDecorator fromBakedModelMultiFace(IBakedModel model)
    {
        // A fresh Random(0) for each query makes the sampled quads the same every time the
        // decorator is created, even for models that pick variants randomly.
        List<BakedQuad> facelessQuads = model.getQuads(null, null, new Random(0), EmptyModelData.INSTANCE);
        // A model with no unculled quads falls back to its particle texture, tint index -1 and
        // diffuse lighting on.
        QuadData defaultData = facelessQuads.isEmpty() ? new QuadData(-1, model.getParticleTexture(EmptyModelData.INSTANCE), true) : new QuadData(facelessQuads.get(0));

        EnumMap<Direction, QuadData> quadData = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.values())
        {
            List<BakedQuad> faceQuads = model.getQuads(null, facing, new Random(0), EmptyModelData.INSTANCE);
            if (!faceQuads.isEmpty())
            {
                quadData.put(facing, new QuadData(faceQuads.get(0)));
            }
        }

        return (mesh, state, side, rand, hasSnow, extraData) ->
        {
            if (mesh == null)
            {
                return Collections.emptyList();
            }
            QuadData data;
            // Both side null and faces for which no quads were sampled use defaultData.
            if (side == null)
            {
                data = defaultData;
            }
            else
            {
                data = quadData.getOrDefault(side, defaultData);
            }
            List<BakedQuad> meshBakedQuads = new ArrayList<>();
            for (IQuad quad : mesh.getQuads(side))
            {
                meshBakedQuads.add(QuadBaker.buildQuad(quad, rand, data));
            }
            return meshBakedQuads;
        };
    }

    public static IMeshDecorator fromBakedModel(IBakedModel model, QuadData snowQuad)
    {
        QuadData defaultData = null;
        // Takes the first face in MODEL_TEXTURE_FACE_ORDER that has any quads; unculled quads are
        // not considered here.
        for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER)
        {
            List<BakedQuad> faceQuads = model.getQuads(null, facing, new Random(0), EmptyModelData.INSTANCE);
            if (!faceQuads.isEmpty())
            {
                defaultData = new QuadData(faceQuads.get(0));
                break;
            }
        }
        if (defaultData == null)
        {
            defaultData = new QuadData(-1, model.getParticleTexture(EmptyModelData.INSTANCE), true);
        }

        QuadData finalQuadData = defaultData;
        return (mesh, state, side, rand, hasSnow, extraData) ->
        {
            if (mesh == null)
            {
                return Collections.emptyList();
            }
            List<BakedQuad> meshBakedQuads = new ArrayList<>();
            for (IQuad quad : mesh.getQuads(side))
            {
                // Snow data is used only when hasSnow is set, snowQuad is non-null, and the state
                // is null or outside the field_206952_E tag. For example, hasSnow true with a null
                // state gives snowQuad, while a block in that tag keeps finalQuadData.
                meshBakedQuads.add(QuadBaker.buildQuad(quad, rand, hasSnow && snowQuad != null && (state == null || !state.func_203425_a(BlockTags.field_206952_E)) ? snowQuad : finalQuadData));
            }
            return meshBakedQuads;
        };
    }

    public static IMeshDecorator fromBakedModelWithStateMultiFace(IBakedModel model)
    {
        // Defaults captured once, used when the model returns no quads for the requested state and
        // side.
        final TextureAtlasSprite defaultSprite = model.getParticleTexture(EmptyModelData.INSTANCE);
        final int defaultTintIndex = -1;
        final boolean defaultApplyDiffuseLighting = true;

        return (mesh, state, side, rand, hasSnow, extraData) ->
        {
            if (mesh == null)
            {
                return Collections.emptyList();
            }

            final TextureAtlasSprite sprite;
            final int tintIndex;
            final boolean applyDiffuseLighting;

            // The model is queried with the caller's Random before buildQuad uses it, so whatever
            // the model draws from rand shifts the values buildQuad sees.
            List<BakedQuad> faceQuads = model.getQuads(state, side, rand, extraData);
            if (faceQuads.isEmpty())
            {
                sprite = defaultSprite;
                tintIndex = defaultTintIndex;
                applyDiffuseLighting = defaultApplyDiffuseLighting;
            }
            else
            {
                BakedQuad exampleQuad = faceQuads.get(0);
                sprite = exampleQuad.func_187508_a();
                tintIndex = exampleQuad.func_178211_c();
                applyDiffuseLighting = exampleQuad.shouldApplyDiffuseLighting();
            }

            List<BakedQuad> meshBakedQuads = new ArrayList<>();
            for (IQuad quad : mesh.getQuads(side))
            {
                meshBakedQuads.add(QuadBaker.buildQuad(quad, rand, sprite, tintIndex, applyDiffuseLighting));
            }
            return meshBakedQuads;
        };
    }

    /**
     * This is the variant BlockModelReplacer installs. Unlike fromBakedModel, it resamples the
     * model on every call, so textures that depend on the state are followed.
     */
    public static IMeshDecorator fromBakedModelWithState(IBakedModel model, QuadData snowQuad)
    {
        // Particle texture, tint -1 and diffuse lighting on are kept when no face of the model
        // yields a quad.
        final TextureAtlasSprite defaultSprite = model.getParticleTexture(EmptyModelData.INSTANCE);
        final int defaultTintIndex = -1;
        final boolean defaultApplyDiffuseLighting = true;

        return (mesh, state, side, rand, hasSnow, extraData) ->
        {
            if (mesh == null)
            {
                return Collections.emptyList();
            }

            TextureAtlasSprite sprite;
            int tintIndex;
            boolean applyDiffuseLighting;

            // The snow branch needs hasSnow, a non-null snowQuad, and a state that is null or not
            // in the field_206952_E tag. Otherwise faces are searched in MODEL_TEXTURE_FACE_ORDER
            // with the real state and Random, keeping the defaults if every face is empty.
            if (!hasSnow || snowQuad == null || (state != null && state.func_203425_a(BlockTags.field_206952_E)))
            {
                sprite = defaultSprite;
                tintIndex = defaultTintIndex;
                applyDiffuseLighting = defaultApplyDiffuseLighting;

                for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER)
                {
                    List<BakedQuad> faceQuads = model.getQuads(state, facing, rand, extraData);
                    if (!faceQuads.isEmpty())
                    {
                        BakedQuad exampleQuad = faceQuads.get(0);
                        sprite = exampleQuad.func_187508_a();
                        tintIndex = exampleQuad.func_178211_c();
                        applyDiffuseLighting = exampleQuad.shouldApplyDiffuseLighting();
                        break;
                    }
                }
            }
            else
            {
                sprite = snowQuad.sprite;
                tintIndex = snowQuad.tintIdex;
                applyDiffuseLighting = snowQuad.applyDiffuseLighting;
            }

            List<BakedQuad> meshBakedQuads = new ArrayList<>();
            for (IQuad quad : mesh.getQuads(side))
            {
                meshBakedQuads.add(QuadBaker.buildQuad(quad, rand, sprite, tintIndex, applyDiffuseLighting));
            }
            return meshBakedQuads;
        };
    }
}
