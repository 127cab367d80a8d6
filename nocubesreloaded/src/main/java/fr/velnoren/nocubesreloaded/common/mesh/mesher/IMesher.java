package fr.velnoren.nocubesreloaded.common.mesh.mesher;

import fr.velnoren.nocubesreloaded.common.mesh.Quad;
import fr.velnoren.nocubesreloaded.common.mesh.Vertex;
import fr.velnoren.nocubesreloaded.common.utils.BlockContextCache;
import fr.velnoren.nocubesreloaded.common.utils.Vec3f;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Config is an immutable description of a block's mesh, produced once and then queried for edges,
 * quads and positions.
 */
public interface IMesher<Config>
{
	/**
	 * Returns vertices configuration in the given context, which will be used to build the mesh.
	 * 
	 * @param context : blocks in the neighborhood
	 * @param pos : pos of the mesh block
	 * @param state : state of the mesh block
	 * @return an object describing how the mesh looks
	 */
	public Config getMeshConfiguration(BlockContextCache context, BlockPos pos, BlockState state);
	
	/** Outputs the edges between vertices of the vertex config */
	public void getEdges(Config config, EdgeConsumer output);
	
	/** Outputs the quads of the given vertex config and side */
	public void getQuads(Config config, @Nullable Direction side, Consumer<Quad> output);
	
	/** Interpolates a position based on relative coordinate and the vertex config */
	public Vec3f interpolatePosition(Config config, float x, float y, float z);
    
	/**
	 * Connection flags come from the mesher and describe each end vertex.
	 */
	@FunctionalInterface
	public static interface EdgeConsumer
	{
		public void accept(Vertex from, Vertex to, int fromConnectionFlags, int toConnectionFlags);
	}
	
}
