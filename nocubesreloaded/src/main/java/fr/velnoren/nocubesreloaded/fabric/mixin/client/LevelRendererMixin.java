/*
 * Adds custom block-outline and block-breaking drawing to LevelRenderer. Each feature has an
 * extract hook at the end of the vanilla extract method that stores state in an instance field,
 * and a render hook at the end of the matching render method that draws from that field. Render
 * therefore uses whatever the last extract call captured. The outline is delegated to
 * BlockHighlightRendering. Breaking overlays are drawn through the vanilla ModelBlockRenderer,
 * with a wrapper model that emits mesher quads into the crack buffer.
 */
package fr.velnoren.nocubesreloaded.fabric.mixin.client;

import fr.velnoren.nocubesreloaded.common.client.BlockBreakingRendering;
import fr.velnoren.nocubesreloaded.common.client.BlockHighlightRendering;
import fr.velnoren.nocubesreloaded.fabric.client.MesherBlockModel;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.client.Camera;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.ModelBlockRenderer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class LevelRendererMixin {
	
	@Shadow
	@Final
	private Minecraft minecraft;
	
	@Shadow
	@Final
	private ClientLevel level;
	
	/**
	 * Null means nothing to draw this frame.
	 */
	private BlockHighlightRendering.State<?> highlightState = null;
	/**
	 * Starts empty so rendering before the first extract does nothing.
	 */
	private List<BlockBreakingRendering.State<?>> breakingState = List.of();
	
	@Inject(method = "extractBlockOutline(Lnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/state/LevelRenderState;)V", at = @At("RETURN"))
	private void extractCustomBlockOutline(Camera camera, LevelRenderState levelRenderState, CallbackInfo ci) {
		// Cleared before any early return, so a miss, an entity hit or air leaves no outline from
		// the previous frame.
		this.highlightState = null;
		if (this.minecraft.hitResult instanceof BlockHitResult blockHitResult) {
			// A miss still arrives as a BlockHitResult, so the instanceof check alone does not
			// prove a block was hit.
			if (blockHitResult.getType() == HitResult.Type.MISS) {
				return;
			}
			
			BlockPos blockPos = blockHitResult.getBlockPos();
			if (!this.level.getWorldBorder().isWithinBounds(blockPos)) {
				return;
			}
			
			BlockState blockState = this.level.getBlockState(blockPos);
			if (blockState.isAir()) {
				return;
			}
			
			this.highlightState = BlockHighlightRendering.extract(this.level, blockPos, blockState);
		}
	}
	
	@Inject(method = "renderBlockOutline(Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;Lcom/mojang/blaze3d/vertex/PoseStack;ZLnet/minecraft/client/renderer/state/LevelRenderState;)V", at = @At("RETURN"))
	private void renderCustomBlockOutline(MultiBufferSource.BufferSource bufferSource, PoseStack poseStack, boolean translucentPass, LevelRenderState levelRender, CallbackInfo ci) {
		// Without the vanilla outline state there is no isTranslucent flag to pick a pass from, so
		// nothing is drawn.
		if (levelRender.blockOutlineRenderState == null) {
			return;
		}
		
		if (this.highlightState == null) {
			return;
		}
		
		// This method runs for both the translucent and the non-translucent pass. The outline is
		// drawn only in the pass that matches isTranslucent(), so it appears once.
		if (levelRender.blockOutlineRenderState.isTranslucent() != translucentPass) {
			return;
		}
		
		BlockHighlightRendering.render(this.highlightState, levelRender, poseStack, bufferSource);
	}
	
	@Inject(method = "extractBlockDestroyAnimation(Lnet/minecraft/client/Camera;Lnet/minecraft/client/renderer/state/LevelRenderState;)V", at = @At("RETURN"))
	private void extractCustomBlockDestroyAnimation(Camera camera, LevelRenderState levelRenderState, CallbackInfo ci) {
		// Replaced wholesale each frame, so finished animations disappear on the next extract.
		this.breakingState = BlockBreakingRendering.extract(levelRenderState);
	}
	
	@Inject(method = "renderBlockDestroyAnimation(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource$BufferSource;Lnet/minecraft/client/renderer/state/LevelRenderState;)V", at = @At("RETURN"))
	private void renderCustomBlockDestroyAnimation(PoseStack poseStack, MultiBufferSource.BufferSource buffers, LevelRenderState levelRenderState, CallbackInfo ci) {
		if (this.breakingState.isEmpty()) {
			return;
		}
		
		// Positions are made camera-relative below, which keeps the translation numbers small.
		Vec3 cam = levelRenderState.cameraRenderState.pos;
		// This sprite is given to every BreakingModel; the crack texture comes from the
		// DESTROY_TYPES buffer chosen per state.
		TextureAtlasSprite sprite = this.minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).missingSprite();
		
		ModelBlockRenderer renderer = this.minecraft.getBlockRenderer().getModelRenderer();
		for (BlockBreakingRendering.State<?> state : this.breakingState) {
			BlockPos pos = state.base().blockPos;
			BlockAndTintGetter level = state.base().level;
			
			poseStack.pushPose();
			// Example: block (10, 64, -3) with the camera at (10.5, 65.62, -2.5) gives a
			// translation of (-0.5, -1.62, -0.5).
			poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
			
			PoseStack.Pose pose = poseStack.last();
			
			// progress must be a valid index into DESTROY_TYPES. Pose and scale 1.0F let the decal
			// generator map cracks across the quads.
			VertexConsumer output = new SheetedDecalTextureGenerator(buffers.getBuffer(ModelBakery.DESTROY_TYPES.get(state.base().progress)), pose, 1.0F);
			
			// The buffer function ignores the requested type, so every quad goes to the one crack
			// consumer. Seed 0L fixes the random source for each block.
			renderer.render(
					level,
					new BreakingModel<>(state, sprite), state.base().blockState, pos,
					poseStack,
					type -> output,
					true,
					0L,
					OverlayTexture.NO_OVERLAY);
			
			// Matches the push above so each block's translation does not add up across the loop.
			poseStack.popPose();
		}
		
	}
	
	/**
	 * collectParts adds no parts. All geometry comes from emitQuads, which uses the captured
	 * mesher and config, and the breaking sprite is also returned as this model's sprite.
	 */
	private record BreakingModel<C>(BlockBreakingRendering.State<C> state, TextureAtlasSprite sprite) implements BlockStateModel {
		@Override
		public void collectParts(RandomSource random, List<BlockModelPart> parts) {
		}
		
		/**
		 * The blockView, pos and state arguments are ignored; geometry comes only from the
		 * captured mesher and config, and cullTest is forwarded unchanged.
		 */
		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter blockView, BlockPos pos, BlockState state, RandomSource random, Predicate<@Nullable Direction> cullTest) {
			MesherBlockModel.emitQuads(
					this.state.mesher(),
					this.state.config(),
					random,
					this.sprite(),
					0,
					true,
					TriState.DEFAULT,
					emitter, cullTest);
		}
		
		@Override
		public TextureAtlasSprite particleIcon() {
			return this.sprite();
		}
	}
}
