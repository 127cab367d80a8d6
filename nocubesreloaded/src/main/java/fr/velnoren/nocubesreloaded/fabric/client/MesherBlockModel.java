/*
 * Block model that replaces a wrapped model's geometry with quads a mesher builds from the block's
 * neighbourhood. emitQuads builds a context cache around the position and asks the mesher for a
 * per-position configuration. It then picks one sprite and one set of shading settings, either
 * from the snow overlay or from the first quad of the wrapped model. Finally it streams the
 * mesher's quads for every unculled side through QuadBaker into the Fabric emitter. The wrapped
 * model still supplies the particle sprite and the parts used for sampling, but none of its own
 * quads are emitted.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;
import fr.velnoren.nocubesreloaded.fabric.config.FabricClientConfig;
import fr.velnoren.nocubesreloaded.fabric.utils.BlockContextCacheBuilder;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.client.renderer.block.model.BakedQuad;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class MesherBlockModel<Config> extends WrapperBlockStateModel
{
    private final IMesher<Config> mesher;

    /**
     * Overlay used when snow lies on top; the plugin leaves it null for snow blocks and when the
     * atlas has no snow sprite.
     */
    @Nullable
    private final QuadBaker.QuadData snowQuad;
    /**
     * Fallback sprite, taken from the wrapped model's particle icon, for when no face of the
     * wrapped model has any quads.
     */
    private final TextureAtlasSprite defaultSprite;

    /**
     * These defaults give an untinted, diffuse-shaded quad with renderer-chosen ambient occlusion
     * and apply only if the face scan finds nothing.
     */
    private static final int DEFAULT_TINT_INDEX = -1;
    private static final boolean DEFAULT_APPLY_DIFFUSE_LIGHTING = true;
    private static final TriState DEFAULT_USE_AMBIENT_OCCLUSION = TriState.DEFAULT;


    public MesherBlockModel(IMesher<Config> mesher, BlockStateModel baseModel, QuadBaker.QuadData snowData)
    {
        super(baseModel);
        this.mesher = mesher;
        this.snowQuad = snowData;
        this.defaultSprite = baseModel.particleIcon();
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter world, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest)
    {
        // Without a cache there is no neighbourhood to mesh, so nothing at all is emitted for this
        // block.
        BlockContextCache cache = BlockContextCacheBuilder.make(world, pos, cullTest);
        if (cache == null) return;

        Config meshConfig = this.mesher.getMeshConfiguration(cache, pos, state);
        // A null configuration makes the block render nothing, not even its original model.
        if (meshConfig == null) return;

        // Checks the cache cell one step up in y for a snow layer.
        boolean hasSnow = cache.getBlockState(0, 1, 0).getBlock() == Blocks.SNOW;
        TextureAtlasSprite sprite = defaultSprite;
        int tintIndex = DEFAULT_TINT_INDEX;
        boolean applyDiffuseLighting = DEFAULT_APPLY_DIFFUSE_LIGHTING;
        TriState ambientOcclusion = DEFAULT_USE_AMBIENT_OCCLUSION;

        // The block's own look is used unless snow rendering is enabled, snow lies above and an
        // overlay exists; leaves always keep their own look even under snow.
        if (!FabricClientConfig.INSTANCE.doesSnowRendersUnderneath() || !hasSnow || this.snowQuad == null || (state != null && state.is(BlockTags.LEAVES)))
        {
            // Scans faces in QuadBaker's order across every part and stops at the first quad
            // found, whose sprite, tint, shading and ambient occlusion then apply to the whole
            // mesh.
            searchForSprite:
            for (Direction facing : QuadBaker.MODEL_TEXTURE_FACE_ORDER)
            {
                for (BlockModelPart part : super.collectParts(random))
                {
                    List<BakedQuad> faceQuads = part.getQuads(facing);
                    if (!faceQuads.isEmpty())
                    {
                        BakedQuad exampleQuad = faceQuads.getFirst();
                        sprite = exampleQuad.sprite();
                        tintIndex = exampleQuad.tintIndex();
                        applyDiffuseLighting = exampleQuad.shade();
                        // Parts without ambient occlusion map to FALSE so the renderer skips it;
                        // otherwise the renderer decides.
                        ambientOcclusion = part.useAmbientOcclusion() ? TriState.DEFAULT : TriState.FALSE;
                        break searchForSprite;
                    }
                }
            }
        }
        else
        {
            sprite = this.snowQuad.sprite;
            tintIndex = this.snowQuad.tintIndex;
            applyDiffuseLighting = this.snowQuad.applyDiffuseLighting;
            ambientOcclusion = this.snowQuad.ambientOcclusion ? TriState.DEFAULT : TriState.FALSE;
        }

        //noinspection DataFlowIssue
        emitQuads(this.mesher, meshConfig, random, sprite, tintIndex, applyDiffuseLighting, ambientOcclusion, emitter, cullTest);
    }

    /**
     * For each side the cull test does not reject, asks the mesher for that side's quads, has
     * QuadBaker write each quad's vertices into the emitter, and then sets the shared material
     * values and emits the quad. A culled side drops all of its quads.
     */
    public static <Config> void emitQuads(IMesher<Config> mesher, Config config, RandomSource random,
                                          TextureAtlasSprite sprite, int tintIndex, boolean applyDiffuseLighting, TriState ambientOcclusion,
                                          QuadEmitter emitter, Predicate<@Nullable Direction> cullTest)
    {
        // Adapter that lets QuadBaker write each vertex straight into the emitter's current quad.
        final QuadBaker.QuadConsumer quadConsumer = (vertexIndex, vertex, normal, diffuseLight, u, v, lightmapUV) ->
                putVertex(emitter, vertexIndex, vertex, normal, diffuseLight, u, v, lightmapUV);
        for (Direction side : Direction.values())
        {
            if (!cullTest.test(side))
            {
                mesher.getQuads(config, side, quad -> {
                    Direction nominalFace = QuadBaker.buildQuad(quadConsumer, quad, random, sprite, false, 0);
                    // Using the queried side as the cull face ties each quad to that side's cull
                    // result, apart from the nominal face that QuadBaker returns.
                    emitter.cullFace(side);
                    emitter.tintIndex(tintIndex);
                    emitter.diffuseShade(applyDiffuseLighting);
                    emitter.ambientOcclusion(ambientOcclusion);
                    emitter.nominalFace(nominalFace);
                    emitter.tag(0);
                    // emit() commits the quad and resets the emitter, which is why every property
                    // is set again for each quad.
                    emitter.emit();
                });
            }
        }
    }

    private static void putVertex(MutableQuadView output, int vertexIndex, Vertex vertex, Vec3f normal, int diffuseLight, float u, float v, int lightmapUV)
    {
        output.pos(vertexIndex, vertex.getPosX(), vertex.getPosY(), vertex.getPosZ());
        // The diffuse light value goes into all three colour channels, giving a grey vertex colour
        // with full alpha.
        output.color(vertexIndex, packColor(diffuseLight, diffuseLight, diffuseLight, 0xFF));
        output.normal(vertexIndex, normal.x, normal.y, normal.z);
        output.uv(vertexIndex, u, v);
        output.lightmap(vertexIndex, lightmapUV);
    }

    /**
     * Packs the channels with red in the lowest byte and alpha in the highest; each is masked to 8
     * bits. For example (0x10, 0x20, 0x30, 0xFF) gives 0xFF302010, and a channel of 256 wraps to
     * 0.
     */
    private static int packColor(int r, int g, int b, int a)
    {
        return (a & 0xFF) << 24 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | (r & 0xFF);
    }
}
