/*
 * Builds and draws the outline of a block that has a registered mesher. extract runs first and,
 * following the client config, records the mesher's configuration, one light value per face, and
 * whether the outline shape should also be drawn through walls. State.render later translates to
 * the block relative to the camera and draws the mesh edges with face lighting, the shape edges,
 * or both.
 */
package fr.velnoren.nocubesreloaded.common.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.velnoren.nocubesreloaded.common.NCR;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class BlockHighlightRendering {

	/**
	 * Returns null when both highlight options are off, the block is air or outside the world
	 * border, or it has no mesher.
	 */
	@Nullable
	public static State<?> extract(Level level, BlockPos pos, BlockState state)
	{
		ClientConfig config = NCR.platform().clientConfig();
		if(!config.highlightSelectionMesh() && !config.seeBlockShapeThroughWalls())
		{
			return null;
		}
		if(state.isAir() || !level.getWorldBorder().isWithinBounds(pos))
		{
			return null;
		}
		IMesher<?> mesher = MesherRegistry.getMesher(state.getBlock());
		if(mesher == null)
		{
			return null;
		}
		return extract(level, pos, state, config, mesher);
	}

	private static <C> State<C> extract(BlockAndTintGetter level, BlockPos pos, BlockState state, ClientConfig config, IMesher<C> mesher)
	{
		C meshConfig = null;
		int[] lightMaps = null;
		// Mesh config and face lights are gathered only for the mesh outline; if make returns null
		// both stay null and render skips the mesh.
		if(config.highlightSelectionMesh())
		{
			BlockContextCache cache = NCR.platform().blockCacheBuilder().make(level, pos);
			if(cache != null)
			{
				meshConfig = mesher.getMeshConfiguration(cache, pos, state);
				// Indexed by Direction.get3DDataValue, 0 to 5, matching the bits of the edge flags
				// read in drawSelectionMesh.
				lightMaps = new int[6];
				for(Direction dir : Direction.values())
				{
					lightMaps[dir.get3DDataValue()] = LightUtils.getSideLightValue(true, cache, dir);
				}
			}
		}
		return new State<>(mesher, meshConfig, lightMaps, config.seeBlockShapeThroughWalls());
	}

	public static void render(State<?> state, LevelRenderState levelRender, PoseStack poseStack, MultiBufferSource buffers)
	{
		state.render(levelRender, poseStack, buffers);
	}

	/**
	 * Accepts [0, 1] widened by 1e-5 on each side, so float rounding at the cube faces still
	 * counts as inside.
	 */
	private static boolean isInCube(float value)
	{
		return value > 0.0F - 1E-5F && value < 1.0D + 1E-5F;
	}

	private static boolean isUnitVertex(float value)
	{
		return Mth.equal(value, 0.0D) || Mth.equal(value, 1.0D);
	}

	/**
	 * True when both ends lie in the block cube and share two coordinates that are each 0 or 1,
	 * e.g. (0,0.5,0)-(0,1,0) shares x=0 and z=0 and passes, while the face diagonal
	 * (0,0,0)-(1,1,0) shares only z and fails.
	 */
	private static boolean isUnitCubeEdge(Vertex v1, Vertex v2)
	{
		boolean isInCube = isInCube(v1.getPosZ()) && isInCube(v2.getPosZ())
				&& isInCube(v1.getPosY()) && isInCube(v2.getPosY())
				&& isInCube(v1.getPosX()) && isInCube(v2.getPosX());
		if(!isInCube)
		{
			return false;
		}
		boolean matchingX = isUnitVertex(v1.getPosX()) && isUnitVertex(v2.getPosX()) && Mth.equal(v1.getPosX(), v2.getPosX());
		boolean matchingY = isUnitVertex(v1.getPosY()) && isUnitVertex(v2.getPosY()) && Mth.equal(v1.getPosY(), v2.getPosY());
		boolean matchingZ = isUnitVertex(v1.getPosZ()) && isUnitVertex(v2.getPosZ()) && Mth.equal(v1.getPosZ(), v2.getPosZ());
		return matchingX && matchingY || matchingX && matchingZ || matchingY && matchingZ;
	}

	/**
	 * Draws white lines at 60% opacity over the mesher edges not lying on the unit cube frame,
	 * each endpoint lit from the faces flagged for it.
	 */
	private static <C> void drawSelectionMesh(PoseStack matrixStack, MultiBufferSource buffers, IMesher<C> mesher, C config, int[] lightMaps)
	{
		float r = 1.0F;
		float g = 1.0F;
		float b = 1.0F;
		float a = 0.6F;
		VertexConsumer buffer = buffers.getBuffer(NCRRenderTypes.LINES_WITH_LIGHT);
		PoseStack.Pose matrix = matrixStack.last();
		mesher.getEdges(config, (v1, v2, dirFlags1, dirFlags2) -> {
			if(isUnitCubeEdge(v1, v2))
			{
				return;
			}
			// Each flag bit selects a face; an endpoint takes the per-channel maximum of those
			// faces' light, e.g. flags 0b11 combine lightMaps[0] and lightMaps[1], and no flags
			// leave light 0.
			int lightMap1 = 0;
			int lightMap2 = 0;
			for(Direction dir : Direction.values())
			{
				int mask = 1 << dir.get3DDataValue();
				boolean f1 = (dirFlags1 & mask) > 0;
				boolean f2 = (dirFlags2 & mask) > 0;
				if(f1 || f2)
				{
					int dirLightMap = lightMaps[dir.get3DDataValue()];
					if(f1)
					{
						lightMap1 = LightUtils.lightMax(lightMap1, dirLightMap);
					}
					if(f2)
					{
						lightMap2 = LightUtils.lightMax(lightMap2, dirLightMap);
					}
				}
			}

			// The unit edge direction is sent as the normal of both vertices.
			float dx = v2.getPosX() - v1.getPosX();
			float dy = v2.getPosY() - v1.getPosY();
			float dz = v2.getPosZ() - v1.getPosZ();
			float norm = Mth.sqrt(dx * dx + dy * dy + dz * dz);
			dx /= norm;
			dy /= norm;
			dz /= norm;
			buffer.addVertex(matrix, v1.getPosX(), v1.getPosY(), v1.getPosZ())
					.setColor(r, g, b, a)
					.setLight(lightMap1)
					.setNormal(matrix, dx, dy, dz);
			buffer.addVertex(matrix, v2.getPosX(), v2.getPosY(), v2.getPosZ())
					.setColor(r, g, b, a)
					.setLight(lightMap2)
					.setNormal(matrix, dx, dy, dz);
		});
	}

	/**
	 * Draws the outline shape's edges in black at 10% opacity with the through-walls line type,
	 * without light values.
	 */
	private static void drawSelectionShape(PoseStack matrixStack, MultiBufferSource buffers, VoxelShape shape)
	{
		float r = 0.0F;
		float g = 0.0F;
		float b = 0.0F;
		float a = 0.1F;
		VertexConsumer buffer = buffers.getBuffer(NCRRenderTypes.LINES_THROUGH_WALLS);
		PoseStack.Pose matrix = matrixStack.last();
		shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
			float dx = (float) (x2 - x1);
			float dy = (float) (y2 - y1);
			float dz = (float) (z2 - z1);
			float norm = Mth.sqrt(dx * dx + dy * dy + dz * dz);
			dx /= norm;
			dy /= norm;
			dz /= norm;
			buffer.addVertex(matrix, (float) x1, (float) y1, (float) z1)
					.setColor(r, g, b, a)
					.setNormal(matrix, dx, dy, dz);
			buffer.addVertex(matrix, (float) x2, (float) y2, (float) z2)
					.setColor(r, g, b, a)
					.setNormal(matrix, dx, dy, dz);
		});
	}

	/**
	 * lightMaps and config are both null when mesh drawing is off or no context cache existed.
	 */
	public record State<C>(IMesher<C> mesher, C config, int[] lightMaps, boolean seeBlockShapeThroughWalls)
	{
		public void render(LevelRenderState levelRender, PoseStack poseStack, MultiBufferSource buffers)
		{
			Vec3 cam = levelRender.cameraRenderState.pos;
			BlockPos localPos = levelRender.blockOutlineRenderState.pos();
			poseStack.pushPose();
			// Moves the origin to the outlined block's corner relative to the camera, so mesh and
			// shape coordinates are drawn in block-local units.
			poseStack.translate(localPos.getX() - cam.x, localPos.getY() - cam.y, localPos.getZ() - cam.z);
			if(lightMaps != null)
			{
				drawSelectionMesh(poseStack, buffers, mesher, config, lightMaps);
			}
			if(seeBlockShapeThroughWalls)
			{
				drawSelectionShape(poseStack, buffers, levelRender.blockOutlineRenderState.shape());
			}
			poseStack.popPose();
		}
	}
}
