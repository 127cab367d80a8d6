/*
 * Block model that replaces a block's cube geometry with a mesh from an IMesher while borrowing
 * texture and lighting properties from the wrapped original model. When parts are collected, it
 * builds a block context cache around the position and asks the mesher for a configuration. It
 * then takes the sprite, tint and layer either from the first face quad of the original model or
 * from captured snow quad data, and bakes the mesher's quads per side into one part. The static
 * generateQuads is also used by the block-breaking renderer to rebuild the same mesh for the crack
 * overlay.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import fr.velnoren.nocubesreloaded.common.client.LightUtils;
import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.neoforge.config.NeoClientConfig;
import fr.velnoren.nocubesreloaded.neoforge.utils.BlockContextCacheBuilder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.block.model.SimpleModelWrapper;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.QuadCollection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

/**
 * Config is whatever configuration object the wrapped mesher produces and then consumes when
 * emitting quads.
 */
public class MesherBlockModel<Config> extends DelegateBlockStateModel {

    private final IMesher<Config> mesher;
    /**
     * Null for snow and snow block, in which case snow never overrides the mesh's look.
     */
    private final QuadBaker.QuadData snowQuad;
    /**
     * Particle icon of the original model, kept as the sprite fallback when no face quad is found.
     */
    private final TextureAtlasSprite defaultSprite;

    private static final int DEFAULT_TINT_INDEX = -1;
    private static final int DEFAULT_LIGHT_EMISSION = 0;
    private static final boolean DEFAULT_APPLY_DIFFUSE_LIGHTING = true;
    private static final boolean DEFAULT_AMBIENT_OCCLUSION = true;
    private static final ChunkSectionLayer DEFAULT_RENDER_TYPE = ChunkSectionLayer.SOLID;

    public MesherBlockModel(IMesher<Config> mesher, BlockStateModel baseModel, QuadBaker.QuadData snowData) {
        super(baseModel);
        this.mesher = mesher;
        this.snowQuad = snowData;
        this.defaultSprite = baseModel.particleIcon();
    }

    @Override
    public void collectParts(BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, List<BlockModelPart> parts) {
        if (world == null) {
            this.delegate.collectParts(world, pos, state, random, parts);
            return;
        }

        BlockContextCache context = BlockContextCacheBuilder.make(world, pos);
        // A null context or a null config adds no parts at all, so nothing is drawn at this
        // position instead of a fallback cube.
        if (context == null) {
            return;
        }

        Config config = this.mesher.getMeshConfiguration(context, pos, state);
        if (config == null) {
            return;
        }

        // Only a snow layer at offset (0,1,0) of the context built around pos counts here, not a
        // full snow block.
        boolean hasSnow = context.getBlockState(0, 1, 0).getBlock() == Blocks.SNOW;

        TextureAtlasSprite sprite = this.defaultSprite;
        int tintIndex = DEFAULT_TINT_INDEX;
        int lightEmission = DEFAULT_LIGHT_EMISSION;
        boolean applyDiffuseLighting = DEFAULT_APPLY_DIFFUSE_LIGHTING;
        boolean ambientOcclusion = DEFAULT_AMBIENT_OCCLUSION;
        ChunkSectionLayer renderType = DEFAULT_RENDER_TYPE;

        // The original model's look is used when the snow option is off, no snow layer is present,
        // no snow data was given, or the block is leaves; otherwise the whole mesh takes snow's
        // sprite, lighting flags and layer.
        if (!NeoClientConfig.DOES_SNOW_RENDERS_UNDERNEATH.get() ||
                !hasSnow ||
                this.snowQuad == null ||
                (state != null && state.is(BlockTags.LEAVES))) {
            // Directions are tried in QuadBaker's face order, and the first non-empty face of any
            // part wins; the labelled break leaves both loops at once, and if every face is empty
            // the defaults stay.
            faceloop:
            for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER) {
                // The delegate's parts are collected again for every direction tried.
                for (BlockModelPart part : this.delegate.collectParts(world, pos, state, random)) {
                    List<BakedQuad> faceQuads = part.getQuads(facing);
                    if (!faceQuads.isEmpty()) {
                        BakedQuad exampleQuad = faceQuads.getFirst();

                        sprite = exampleQuad.sprite();
                        tintIndex = exampleQuad.tintIndex();
                        lightEmission = exampleQuad.lightEmission();
                        applyDiffuseLighting = exampleQuad.shade();
                        ambientOcclusion = exampleQuad.hasAmbientOcclusion();
                        // The layer is taken from the part that owned the sample quad.
                        renderType = part.getRenderType(state);

                        break faceloop;
                    }
                }
            }
        } else {
            sprite = this.snowQuad.sprite;
            tintIndex = this.snowQuad.tintIndex;
            lightEmission = this.snowQuad.lightEmission;
            applyDiffuseLighting = this.snowQuad.applyDiffuseLighting;
            ambientOcclusion = this.snowQuad.ambientOcclusion;
            renderType = this.snowQuad.renderType;
        }

        // Ambient occlusion is used only when both the game setting and the chosen quad data allow
        // it.
        QuadCollection quads = generateQuads(context, this.mesher, config, random, sprite,
                tintIndex, lightEmission, applyDiffuseLighting,
                Minecraft.useAmbientOcclusion() && ambientOcclusion);

        // All mesh quads go into this single part, and the original model's own quads are not
        // added.
        parts.add(new SimpleModelWrapper(quads, false, particleIcon(world, pos, state), renderType));
    }

    public static <Config> QuadCollection generateQuads(BlockContextCache context, IMesher<Config> mesher, Config config,
                                                        RandomSource random, TextureAtlasSprite sprite,
                                                        int tintIndex, int lightEmission, boolean applyDiffuseLighting,
                                                        boolean useAmbientOcclusion) {
        QuadCollection.Builder meshBakedQuads = new QuadCollection.Builder();
        NeoQuadBaker.QuadConsumer quadConsumer = new NeoQuadBaker.QuadConsumer();

        for (Direction side : Direction.values()) {
            // Sides the context marks as not rendered are skipped entirely, so the mesher is never
            // asked for them.
            if (!context.shouldRenderFace(side))
                continue;

            // Each quad is lit per vertex from its four corners against the context, then stored
            // as culled on this side.
            mesher.getQuads(config, side, quad -> {
                // One consumer is reused for every quad, so start must reset it before each build
                // and end must follow before the next quad.
                quadConsumer.start();
                Direction nominalFace = QuadBaker.buildQuad(quadConsumer, quad, random, sprite, applyDiffuseLighting,
                        LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(0), side),
                        LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(1), side),
                        LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(2), side),
                        LightUtils.getVertexLightValue(useAmbientOcclusion, context, quad.getVertex(3), side));

                meshBakedQuads.addCulledFace(side, quadConsumer.end(nominalFace, sprite, tintIndex, lightEmission));
            });
        }

        return meshBakedQuads.build();
    }
}
