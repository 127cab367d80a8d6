package fr.velnoren.nocubesreloaded.fabric.mixin.client;

import fr.velnoren.nocubesreloaded.common.client.BlockBreakingRendering;
import fr.velnoren.nocubesreloaded.common.client.BlockHighlightRendering;
import fr.velnoren.nocubesreloaded.fabric.client.MesherBlockModel;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1058;
import net.minecraft.class_10725;
import net.minecraft.class_1087;
import net.minecraft.class_1088;
import net.minecraft.class_10889;
import net.minecraft.class_11658;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4583;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_778;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Each frame, the extract hooks store state in fields and the matching render hooks draw from it
 * afterwards.
 */
@Mixin(class_761.class)
public class LevelRendererMixin {
	
	@Shadow
	@Final
	private class_310 field_4088;
	
	@Shadow
	@Final
	private class_638 field_4085;
	
	/**
	 * Null means no custom outline this frame.
	 */
	private BlockHighlightRendering.State<?> highlightState = null;
	private List<BlockBreakingRendering.State<?>> breakingState = List.of();
	
	@Inject(method = "method_74923(Lnet/minecraft/class_4184;Lnet/minecraft/class_11658;)V", at = @At("RETURN"))
	private void extractCustomBlockOutline(class_4184 camera, class_11658 levelRenderState, CallbackInfo ci) {
		// Cleared first so that a miss or any early return below leaves no outline from the
		// previous frame.
		this.highlightState = null;
		if (this.field_4088.field_1765 instanceof class_3965 blockHitResult) {
			if (blockHitResult.method_17783() == class_239.class_240.field_1333) {
				return;
			}
			
			class_2338 blockPos = blockHitResult.method_17777();
			if (!this.field_4085.method_8621().method_11952(blockPos)) {
				return;
			}
			
			class_2680 blockState = this.field_4085.method_8320(blockPos);
			if (blockState.method_26215()) {
				return;
			}
			
			this.highlightState = BlockHighlightRendering.extract(this.field_4085, blockPos, blockState);
		}
	}
	
	@Inject(method = "method_62210(Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_4587;ZLnet/minecraft/class_11658;)V", at = @At("RETURN"))
	private void renderCustomBlockOutline(class_4597.class_4598 buffefrSource, class_4587 poseStack, boolean translucentPass, class_11658 levelRender, CallbackInfo ci) {
		if (levelRender.field_63083 == null) {
			return;
		}
		
		if (this.highlightState == null) {
			return;
		}
		
		// This method runs for both the translucent and the non-translucent pass. The outline is
		// drawn only in the pass that matches comp_4933(), so it appears once.
		if (levelRender.field_63083.comp_4933() != translucentPass) {
			return;
		}
		
		BlockHighlightRendering.render(this.highlightState, levelRender, poseStack, buffefrSource);
	}
	
	@Inject(method = "method_74922(Lnet/minecraft/class_4184;Lnet/minecraft/class_11658;)V", at = @At("RETURN"))
	private void extractCustomBlockDestroyAnimation(class_4184 camera, class_11658 levelRenderState, CallbackInfo ci) {
		// Replaced every frame. An empty list makes the render hook return at once.
		this.breakingState = BlockBreakingRendering.extract(levelRenderState);
	}
	
	@Inject(method = "method_62206(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_11658;)V", at = @At("RETURN"))
	private void renderCustomBlockDestroyAnimation(class_4587 poseStack, class_4597.class_4598 buffers, class_11658 levelRenderState, CallbackInfo ci) {
		if (this.breakingState.isEmpty()) {
			return;
		}
		
		class_243 cam = levelRenderState.field_63082.field_63078;
		class_1058 sprite = this.field_4088.method_72703().method_73025(class_10725.field_56382).method_73023();
		
		class_778 renderer = this.field_4088.method_1541().method_3350();
		for (BlockBreakingRendering.State<?> state : this.breakingState) {
			class_2338 pos = state.base().field_62246;
			class_1920 level = state.base().field_62249;
			
			poseStack.method_22903();
			// Translate relative to the camera. For example, a block at x = 10 with the camera at
			// x = 8.5 moves by 1.5.
			poseStack.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351, pos.method_10260() - cam.field_1350);
			
			class_4587.class_4665 pose = poseStack.method_23760();
			
			// Every quad goes to this one consumer, whatever render type the renderer asks for.
			class_4588 output = new class_4583(buffers.method_73477(class_1088.field_21772.get(state.base().field_63076)), pose, 1.0F);
			
			renderer.render(
					level,
					new BreakingModel<>(state, sprite), state.base().field_62247, pos,
					poseStack,
					type -> output,
					true,
					0L,
					class_4608.field_21444);
			
			// This pop matches the push at the start of the loop, so each block starts from the
			// caller's pose.
			poseStack.method_22909();
		}
		
	}
	
	/**
	 * method_68513 adds no parts. All geometry comes from emitQuads, which uses the captured
	 * mesher and config, and the breaking sprite is also returned as this model's sprite.
	 */
	private record BreakingModel<C>(BlockBreakingRendering.State<C> state, class_1058 sprite) implements class_1087 {
		@Override
		public void method_68513(class_5819 random, List<class_10889> parts) {
		}
		
		@Override
		public void emitQuads(QuadEmitter emitter, class_1920 blockView, class_2338 pos, class_2680 state, class_5819 random, Predicate<@Nullable class_2350> cullTest) {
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
		public class_1058 method_68511() {
			return this.sprite();
		}
	}
}
