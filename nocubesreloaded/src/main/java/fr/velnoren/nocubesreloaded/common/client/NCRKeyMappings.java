/*
 * Handles the toggle-smoothing key by taking the block the player is aiming at and toggling its
 * entry in the client config. The default entry is a mesher or a plant adapter, chosen by a block
 * classification. The outcome is shown on screen and spoken by the narrator, and then the mesher
 * registry and resources are reloaded.
 */
package fr.velnoren.nocubesreloaded.common.client;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;

import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class NCRKeyMappings {
    /**
     * Translation keys; both messages take the block name as their one argument.
     */
    public static final String TOGGLE_SMOOTHING_KEY_NAME = "nocubesreloaded.key.toggle_smoothing";

    public static final String BLOCK_ADDED_MESSAGE = "nocubesreloaded.toggle_smoothing.block_added";

    public static final String BLOCK_REMOVED_MESSAGE = "nocubesreloaded.toggle_smoothing.block_removed";

    /**
     * Acts only on a non-air block under the crosshair in a loaded level, and otherwise returns
     * without changing anything. The config toggle comes first, then the mesher registry is
     * rebuilt from that config, then resources are reloaded, so each step sees the previous one's
     * result.
     */
    public static void toggleSmoothing(Minecraft mc) {
        if (mc.level == null) return;
        if (mc.hitResult == null) return;
        if (mc.hitResult.getType() != HitResult.Type.BLOCK) return;
        BlockHitResult blockHitResult = (BlockHitResult) mc.hitResult;
        BlockPos blockPos = blockHitResult.getBlockPos();
        BlockState blockState = mc.level.getBlockState(blockPos);
        if (blockState.isAir()) return;

        BlockType type = BlockType.fromState(blockState);
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(blockState.getBlock());
        // Default entry passed to toggleMesher: solid blocks get the cuboid mesher and no adapter,
        // while plants get no mesher and the plant adapter.
        MesherRegistry.MesherData defaultData = switch (type) {
            case SOLID -> new MesherRegistry.MesherData(NCRMeshers.CUBOID.id(), null);
            case PLANT -> new MesherRegistry.MesherData(null, NCRAdapters.PLANT.id());
        };
        MutableComponent component = switch (NCR.platform().clientConfig().toggleMesher(blockId, defaultData)) {
            case ADDED -> Component.translatable(BLOCK_ADDED_MESSAGE, blockState.getBlock().getName());
            case REMOVED -> Component.translatable(BLOCK_REMOVED_MESSAGE, blockState.getBlock().getName());
        };
        component.withStyle(ChatFormatting.GOLD);

        // The same gold message goes to the action-bar overlay and to the narrator.
        mc.gui.setOverlayMessage(component, false);
        mc.getNarrator().saySystemNow(component);

        MesherRegistry.reloadFromConfig();
        Minecraft.getInstance().reloadResourcePacks();
    }

    private enum BlockType {
        SOLID,
        PLANT;

        /**
         * Class checks run first, so sugar cane is a plant; failing those, any of the sapling,
         * flower, coral plant or crop tags makes a plant, and everything else, such as stone, is
         * solid.
         */
        public static BlockType fromState(BlockState blockState) {
            Block block = blockState.getBlock();
            if (block instanceof VegetationBlock || block instanceof SugarCaneBlock || block instanceof GrowingPlantBlock) {
                return PLANT;
            }

            boolean hasAnyPlantTag = Stream.of(
                    BlockTags.SAPLINGS,
                    BlockTags.FLOWERS,
                    BlockTags.CORAL_PLANTS,
                    BlockTags.CROPS
            ).anyMatch(blockState::is);
            if (hasAnyPlantTag) return PLANT;

            return SOLID;
        }
    }
}
