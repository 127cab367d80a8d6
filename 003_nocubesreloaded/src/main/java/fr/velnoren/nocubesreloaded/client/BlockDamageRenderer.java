/*
 * Draws the block-breaking crack overlay for blocks whose state is a CustomBlockState, once per
 * frame after the world has rendered. onRenderWorld binds the texture atlas and sets
 * multiplicative blending, a half-alpha color, a polygon offset and an alpha test. It then walks
 * every DestroyBlockProgress entry of the render context. For each qualifying block,
 * getDamageModel returns a copy of the block's baked model with every quad retextured to the crack
 * sprite for the current stage, and that copy is rendered into one shared buffer. Afterwards the
 * GL state is put back to ordinary alpha blending.
 */
package fr.velnoren.nocubesreloaded.client;

import com.mojang.blaze3d.platform.GlStateManager;

import fr.velnoren.nocubesreloaded.blocks.CustomBlockState;

import java.util.Random;
import java.util.function.Function;

import org.lwjgl.opengl.GL11;

import net.minecraft.block.BlockRenderType;
import net.minecraft.block.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockRendererDispatcher;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.DestroyBlockProgress;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.model.BakedQuadRetextured;
import net.minecraft.client.renderer.model.IBakedModel;
import net.minecraft.client.renderer.model.ModelBakery;
import net.minecraft.client.renderer.texture.AtlasTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.IEnviromentBlockReader;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.client.model.data.EmptyModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BlockDamageRenderer
{
    /**
     * Crack textures indexed by the breaking stage read from each DestroyBlockProgress. With ten
     * entries, only stages 0 to 9 can be looked up; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final ResourceLocation[] destroyBlockIcons = new ResourceLocation[]{
            ModelBakery.field_207770_h, ModelBakery.field_207771_i, ModelBakery.field_207772_j, ModelBakery.field_207773_k, ModelBakery.field_207774_l,
            ModelBakery.field_207775_m, ModelBakery.field_207776_n, ModelBakery.field_207777_o, ModelBakery.field_207778_p, ModelBakery.field_207779_q };
    /**
     * One Random shared by every renderModel call, for every damaged block in every frame.
     */
    private static final Random random = new Random();

    @SubscribeEvent
    public static void onRenderWorld(RenderWorldLastEvent event)
    {
        // With no blocks being broken, the whole body is skipped, including every GL state change.
        if (!event.getContext().field_72738_E.isEmpty())
        {
            Minecraft mc = Minecraft.func_71410_x();
            ClientWorld world = mc.field_71441_e;
            BlockRendererDispatcher blockRendererDispatcher = mc.func_175602_ab();
            Function<ResourceLocation, TextureAtlasSprite> textureGetter = ModelLoader.defaultTextureGetter();

            mc.field_71446_o.func_110577_a(AtlasTexture.field_110575_b);

            // With DST_COLOR and SRC_COLOR the blended color is 2 × source × destination. A texel
            // of 0.5 grey therefore leaves the block's pixel unchanged, and darker crack texels
            // darken it.
            GlStateManager.blendFuncSeparate(GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.SRC_COLOR, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
            GlStateManager.enableBlend();
            GlStateManager.color4f(1.0F, 1.0F, 1.0F, 0.5F);
            // The negative factor and units pull the overlay toward the viewer, so depth testing
            // against the block surface underneath does not hide it.
            GlStateManager.polygonOffset(-1.0F, -10.0F);
            GlStateManager.enablePolygonOffset();
            GlStateManager.alphaFunc(516, 0.1F);
            GlStateManager.enableAlphaTest();

            Vec3d renderPos = mc.field_71460_t.func_215316_n().func_216785_c();
            Tessellator tess = Tessellator.func_178181_a();
            BufferBuilder buff = tess.func_178180_c();

            // Ensure we are using the right vertex format as well as initializing
            buff.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_176600_a);
            // The negated camera position components are passed before any vertex is added. The
            // matching call after the loop passes zeros, so the shared buffer is not left with
            // this offset.
            buff.func_178969_c(-renderPos.field_72450_a, -renderPos.field_72448_b, -renderPos.field_72449_c);
            buff.func_78914_f();

            for (DestroyBlockProgress data : event.getContext().field_72738_E.values())
            {
                BlockPos pos = data.func_180246_b();
                BlockState state = world.func_180495_p(pos);
                // Non-custom states and air are skipped, so only custom blocks get this overlay.
                if (state instanceof CustomBlockState && !state.isAir(world, pos))
                {
                    int breakIndex = data.func_73106_e();
                    TextureAtlasSprite sprite = textureGetter.apply(destroyBlockIcons[breakIndex]);
                    // Only states reporting the MODEL render type have a baked model to retexture;
                    // any other render type gets no overlay here.
                    if (state.func_185901_i() == BlockRenderType.MODEL) //TODO Custom render type ?
                    {
                        IBakedModel baseModel = blockRendererDispatcher.func_175023_a().func_178125_b(state);
                        // The same long is passed to getDamageModel and to renderModel, alongside
                        // the shared Random.
                        long rand = state.func_209533_a(pos);
                        IBakedModel retexturedModel = getDamageModel(baseModel, sprite, state, world, pos, rand);
                        blockRendererDispatcher.func_175019_b().renderModel(world, retexturedModel, state, pos, buff, true, random, rand, EmptyModelData.INSTANCE);
                    }
                }
            }

            tess.func_78381_a();
            buff.func_178969_c(0.0, 0.0, 0.0);
            // Undoes the state set before the loop: white color, no alpha test, zero polygon
            // offset, blending off and the usual SRC_ALPHA / ONE_MINUS_SRC_ALPHA factors, so later
            // rendering is unaffected.
            GlStateManager.color3f(1.0F, 1.0F, 1.0F);
            GlStateManager.disableAlphaTest();
            GlStateManager.polygonOffset(0.0F, 0.0F);
            GlStateManager.disablePolygonOffset();
            GlStateManager.disableBlend();
            GlStateManager.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        }
    }

    /**
     * Wraps baseModel in a TransformedBakedModel that maps every quad to a BakedQuadRetextured
     * using texture, so the block keeps its geometry but shows only the crack sprite. A new
     * wrapper is built on each call, which means once per damaged block per frame.
     */
    public static IBakedModel getDamageModel(IBakedModel baseModel, TextureAtlasSprite texture, BlockState state, IEnviromentBlockReader world, BlockPos pos, long randomPosition)
    {
        state = state.func_177230_c().getExtendedState(state, world, pos);
        return new TransformedBakedModel(baseModel, (quad) -> new BakedQuadRetextured(quad, texture));
    }
}
