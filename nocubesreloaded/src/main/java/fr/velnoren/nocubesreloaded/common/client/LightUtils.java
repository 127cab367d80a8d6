/*
 * Merges packed light values and samples light around a block through a BlockContextCache whose
 * offsets are relative to that block. Both samplers return 0 when ambient occlusion is off;
 * otherwise they take the brightest of the block's own light and its non-opaque neighbours, per
 * face or per face vertex.
 */
package fr.velnoren.nocubesreloaded.common.client;

import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import net.minecraft.core.Direction;

public class LightUtils {

	/**
	 * Keep bits 4 to 7 and 20 to 23 of a packed light value.
	 */
	public static final int BLOCK_LIGHT_MASK = 0b00000000000000000000000011110000;
	public static final int SKY_LIGHT_MASK = 0b00000000111100000000000000000000;

	// The two axes perpendicular to each axis, indexed by axis ordinal
	private static final Direction.Axis[][] PERPENDICULAR_AXIS = {
		{Direction.Axis.Y, Direction.Axis.Z},
		{Direction.Axis.X, Direction.Axis.Z},
		{Direction.Axis.X, Direction.Axis.Y},
	};

	/**
	 * Each channel is compared in place, e.g. 0x3000A0 and 0xF00050 give 0xF000A0, block light
	 * from the first, sky light from the second.
	 */
	public static int lightMax(int lightmap1, int lightmap2)
	{
		int block = Math.max(lightmap1 & BLOCK_LIGHT_MASK, lightmap2 & BLOCK_LIGHT_MASK);
		int sky = Math.max(lightmap1 & SKY_LIGHT_MASK, lightmap2 & SKY_LIGHT_MASK);
		return block | sky;
	}

	public static int getVertexLightValue(boolean useAmbientOcclusion, BlockContextCache context, Vertex v, Direction side)
	{
		if(!useAmbientOcclusion)
		{
			return 0;
		}

		// Takes the brightest light among the block itself, the block on the given side
		// and the non opaque neighbours toward the corner nearest to the vertex

		int x = side.getStepX();
		int y = side.getStepY();
		int z = side.getStepZ();
		// The block itself
		int lightmap = context.getPackedLight(0, 0, 0);
		// Opacity 0xF counts as fully opaque, so a blocked face gets only the block's own light.
		if(context.getOpacity(x, y, z) == 0xF)
		{
			return lightmap;
		}
		lightmap = lightMax(lightmap, context.getPackedLight(x, y, z));
		boolean checkCorner = false;
		boolean checkCorner2 = false;
		int cdx = 0;
		int cdy = 0;
		int cdz = 0;
		// Per in-face axis, samples the side block's neighbour toward the vertex and, if open, the
		// block's own neighbour; cdx, cdy, cdz build the diagonal. E.g. side UP, vertex (0.2, 1,
		// 0.8) samples (-1,1,0), (-1,0,0), (0,1,1), (0,0,1), then corner (-1,1,1).
		for(Direction.Axis axis : PERPENDICULAR_AXIS[side.getAxis().ordinal()])
		{
			// Offset toward the vertex along this perpendicular axis
			int dx = axis == Direction.Axis.X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
			int dy = axis == Direction.Axis.Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
			int dz = axis == Direction.Axis.Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
			cdx += dx;
			cdy += dy;
			cdz += dz;
			if(context.getOpacity(x + dx, y + dy, z + dz) < 0xF)
			{
				lightmap = lightMax(lightmap, context.getPackedLight(x + dx, y + dy, z + dz));
				checkCorner = true;
				if(context.getOpacity(dx, dy, dz) < 0xF)
				{
					lightmap = lightMax(lightmap, context.getPackedLight(dx, dy, dz));
					checkCorner2 = true;
				}
			}
		}
		if(checkCorner)
		{
			// Diagonal block on the side, toward the vertex
			if(context.getOpacity(x + cdx, y + cdy, z + cdz) < 0xF)
			{
				lightmap = lightMax(lightmap, context.getPackedLight(x + cdx, y + cdy, z + cdz));
				checkCorner2 = true;
			}
			// The own-layer diagonal is reached only when an own-layer neighbour or the side
			// diagonal was open; re-sampling the neighbours is harmless since lightMax is
			// idempotent.
			if(checkCorner2 && context.getOpacity(cdx, cdy, cdz) < 0xF)
			{
				lightmap = lightMax(lightmap, context.getPackedLight(cdx, cdy, cdz));
				for(Direction.Axis axis : PERPENDICULAR_AXIS[side.getAxis().ordinal()])
				{
					// Offset toward the vertex along this perpendicular axis
					int dx = axis == Direction.Axis.X ? v.getPosX() < 0.5f ? -1 : 1 : 0;
					int dy = axis == Direction.Axis.Y ? v.getPosY() < 0.5f ? -1 : 1 : 0;
					int dz = axis == Direction.Axis.Z ? v.getPosZ() < 0.5f ? -1 : 1 : 0;
					if(context.getOpacity(dx, dy, dz) < 0xF)
					{
						lightmap = lightMax(lightmap, context.getPackedLight(dx, dy, dz));
					}
				}
			}
		}

		return lightmap;
	}

	/**
	 * The opening of getVertexLightValue without corner sampling.
	 */
	public static int getSideLightValue(boolean useAmbientOcclusion, BlockContextCache context, Direction side)
	{
		if(!useAmbientOcclusion)
		{
			return 0;
		}

		int x = side.getStepX();
		int y = side.getStepY();
		int z = side.getStepZ();
		// The block itself
		int lightmap = context.getPackedLight(0, 0, 0);
		if(context.getOpacity(x, y, z) == 0xF)
		{
			return lightmap;
		}
		lightmap = lightMax(lightmap, context.getPackedLight(x, y, z));

		return lightmap;
	}

}
