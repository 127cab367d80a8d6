/*
 * Adds a client key that toggles whether the block under the crosshair is smoothed. The key
 * mapping is built lazily and registered on the mod bus. At the end of each client tick, the
 * game-bus handler drains the queued presses. For each press it sorts the block as plant or solid,
 * finds or creates the matching entry in ClientConfig.MESHERS, and adds or removes the block id
 * there. Every toggle shows and narrates a message, saves the config and reloads MesherRegistry.
 * Resource packs are then reloaded once per tick so that models are rebuilt.
 */
package fr.velnoren.nocubesreloaded.base;

import com.mojang.blaze3d.platform.InputConstants;

import fr.velnoren.nocubesreloaded.base.config.ClientConfig;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.IPlantable;
import net.neoforged.neoforge.common.util.Lazy;
import net.neoforged.neoforge.event.TickEvent;

public class ModKeyMappings {

	/**
	 * Translation keys; both messages get the block's display name as their single argument.
	 */
	public static final String TOGGLE_SMOOTHING_KEY_NAME = "nocubesreloadedbase.key.toggle_smoothing";

	public static final String BLOCK_ADDED_MESSAGE = "nocubesreloadedbase.toggle_smoothing.block_added";
	public static final String BLOCK_REMOVED_MESSAGE = "nocubesreloadedbase.toggle_smoothing.block_removed";

	/**
	 * Built on the first get(), which normally happens during key registration, so the tick
	 * handler always reads that same instance.
	 */
	public static final Lazy<KeyMapping> TOGGLE_SMOOTHING = Lazy.of(() -> new KeyMapping(
			TOGGLE_SMOOTHING_KEY_NAME,
			KeyConflictContext.IN_GAME,
			InputConstants.Type.KEYSYM,
			InputConstants.KEY_N,
			KeyMapping.CATEGORY_MISC
	));

	@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class ModEvents {
		@SubscribeEvent
		public static void onRegisterKeyMappings(final RegisterKeyMappingsEvent event) {
			event.register(TOGGLE_SMOOTHING.get());
		}
	}

	@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static class ForgeEvents {
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Runs only in the END phase, so presses are handled once per tick rather than twice.
			if (event.phase != TickEvent.Phase.END) return;

			// Set by any handled press so the costly resource reload runs at most once per tick,
			// even after several presses.
			boolean reloadRender = false;

			// consumeClick takes one queued press per call, so three presses in a tick give three
			// toggles.
			while (TOGGLE_SMOOTHING.get().consumeClick()) {
				Minecraft mc = Minecraft.getInstance();

				// A skipped press is still consumed, so looking at air or no block simply drops
				// it.
				if (mc.level == null) continue;
				if (mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK) continue;

				BlockHitResult blockHitResult = (BlockHitResult) mc.hitResult;
				BlockPos blockPos = blockHitResult.getBlockPos();
				BlockState blockState = mc.level.getBlockState(blockPos);
				if (blockState.isAir()) continue;

				BlockType type = BlockType.fromState(blockState);

				ClientConfig.MesherConfig config = null;

				// Picks the first entry of the block's kind: an entry counts as solid if its
				// mesher is the cuboid mesher, whatever its adapter, and counts as plant if its
				// adapter is the plant adapter, whatever its mesher.
				for (ClientConfig.MesherConfig c : ClientConfig.MESHERS) {
					boolean validConfig = switch (type) {
						case SOLID -> NCRMeshers.CUBOID.getId().equals(c.mesher);
						case PLANT -> NCRAdapters.PLANT.getId().equals(c.adapter);
					};
					if (!validConfig) continue;

					config = c;
					break;
				}

				// With no entry of that kind, a new one is made with only the relevant id set and
				// appended, so the next press finds it.
				if (config == null) {
					config = new ClientConfig.MesherConfig();
					switch (type) {
						case SOLID -> config.mesher = NCRMeshers.CUBOID.getId();
						case PLANT -> config.adapter = NCRAdapters.PLANT.getId();
					}
					ClientConfig.MESHERS.add(config);
				}

				ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(blockState.getBlock());

				// Works on a copy and assigns it back, so the stored list is replaced rather than
				// changed in place. Only this entry is touched; the same block in another entry
				// stays where it is.
				List<ResourceLocation> blocks = new ArrayList<>(config.blocks);
				MutableComponent component = null;
				// remove returns true if the id was present, so one call both tests and removes.
				// An unlisted block is added instead.
				if (blocks.remove(blockId)) {
					component = Component.translatable(BLOCK_REMOVED_MESSAGE, blockState.getBlock().getName());
				} else {
					component = Component.translatable(BLOCK_ADDED_MESSAGE, blockState.getBlock().getName());
					blocks.add(blockId);
				}
				config.blocks = blocks;
				component.withStyle(ChatFormatting.GOLD);
				mc.gui.setOverlayMessage(component, false);
				mc.getNarrator().sayNow(component);

				// Saves first and then rebuilds the registry from the saved entries.
				ClientConfig.applyChanges();
				MesherRegistry.reloadFromConfig();
				reloadRender = true;
			}

			if (reloadRender) {
				// Rebuild the models so the new smoothing settings take effect
				Minecraft.getInstance().reloadResourcePacks();
			}
		}
	}

	private enum BlockType {
		SOLID,
		PLANT;

		/**
		 * IPlantable blocks, or blocks in the sapling, flower, coral plant or crop tags, count as
		 * PLANT; for example, a sapling that is not IPlantable still qualifies through its tag.
		 * Every other block is SOLID.
		 */
		public static BlockType fromState(BlockState blockState) {
			if (blockState.getBlock() instanceof IPlantable) return PLANT;
			if (Stream.of(BlockTags.SAPLINGS, BlockTags.FLOWERS, BlockTags.CORAL_PLANTS, BlockTags.CROPS).anyMatch(blockState::is)) return PLANT;
			return SOLID;
		}
	}
}
