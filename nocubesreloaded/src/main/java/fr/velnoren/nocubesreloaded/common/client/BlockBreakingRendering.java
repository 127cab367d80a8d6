/*
 * Pulls block-breaking overlays whose block has a registered mesher out of the level render state
 * and turns each into a State carrying the block's context cache, mesher and mesh configuration,
 * leaving air, invisible and unmeshed blocks in the list for normal rendering.
 */
package fr.velnoren.nocubesreloaded.common.client;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.BlockBreakingRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.level.block.RenderShape;

public class BlockBreakingRendering {

	public static List<State<?>> extract(LevelRenderState renderState)
	{
		List<State<?>> stateList = new ArrayList<>();
		// Returning true removes the entry; this also happens when no cache could be built, in
		// which case nothing is added to stateList for that block.
		renderState.blockBreakingRenderStates.removeIf(state -> {
			if(state.blockState.isAir() || state.blockState.getRenderShape() == RenderShape.INVISIBLE)
			{
				return false;
			}
			IMesher<?> mesher = MesherRegistry.getMesher(state.blockState.getBlock());
			if(mesher == null)
			{
				return false;
			}
			State<?> outState = extract(state, mesher);
			if(outState != null)
			{
				stateList.add(outState);
			}
			return true;
		});
		return stateList;
	}

	/**
	 * Returns null when the cache builder yields no cache for the position.
	 */
	private static <C> State<C> extract(BlockBreakingRenderState base, IMesher<C> mesher)
	{
		BlockContextCache cache = NCR.platform().blockCacheBuilder().make(base.level, base.blockPos);
		if(cache == null)
		{
			return null;
		}
		C meshConfig = mesher.getMeshConfiguration(cache, base.blockPos, base.blockState);
		return new State<>(base, cache, mesher, meshConfig);
	}

	public record State<C>(BlockBreakingRenderState base, BlockContextCache context, IMesher<C> mesher, C config)
	{}
}
