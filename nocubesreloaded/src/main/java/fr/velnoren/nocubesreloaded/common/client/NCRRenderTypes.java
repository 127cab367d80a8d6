package fr.velnoren.nocubesreloaded.common.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import fr.velnoren.nocubesreloaded.common.NCR;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The line render types of the block highlight. Both pipelines must be registered by the loader.
 */
public final class NCRRenderTypes
{
	/**
	 * The lines format with the lightmap (UV2) added. The padding after the three-byte normal keeps
	 * each vertex a multiple of four bytes.
	 */
	private static final VertexFormat POSITION_COLOR_LIGHTMAP_NORMAL = VertexFormat.builder()
			.add("Position", VertexFormatElement.POSITION)
			.add("Color", VertexFormatElement.COLOR)
			.add("UV2", VertexFormatElement.UV2)
			.add("Normal", VertexFormatElement.NORMAL)
			.padding(1)
			.build();

	/**
	 * Draws only the parts that lie behind existing geometry, and writes no depth, so these lines
	 * never hide anything.
	 */
	public static final RenderPipeline LINES_THROUGH_WALLS_PIPELINE = RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
			.withLocation(ResourceLocation.fromNamespaceAndPath(NCR.MOD_ID, "pipeline/lines_through_walls"))
			.withDepthWrite(false)
			.withDepthTestFunction(DepthTestFunction.GREATER_DEPTH_TEST)
			.build();

	/**
	 * Tests and writes depth normally, and darkens the lines by the lightmap given through UV2,
	 * with the mod's own shader.
	 */
	public static final RenderPipeline LINES_WITH_LIGHT_PIPELINE = RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
			.withLocation(ResourceLocation.fromNamespaceAndPath(NCR.MOD_ID, "pipeline/lines_with_light"))
			.withVertexShader(ResourceLocation.fromNamespaceAndPath(NCR.MOD_ID, "core/rendertype_lines_with_light"))
			.withFragmentShader(ResourceLocation.fromNamespaceAndPath(NCR.MOD_ID, "core/rendertype_lines_with_light"))
			.withSampler("Sampler2")
			.withVertexFormat(POSITION_COLOR_LIGHTMAP_NORMAL, VertexFormat.Mode.LINES)
			.build();

	/**
	 * The empty line width falls back to the default width. VIEW_OFFSET_Z_LAYERING draws the lines
	 * slightly toward the camera so they do not z-fight with the faces they outline.
	 */
	public static final RenderType LINES_THROUGH_WALLS = RenderType.create(
			"nocubesreloaded:lines_through_walls",
			256,
			false,
			false,
			LINES_THROUGH_WALLS_PIPELINE,
			RenderType.CompositeState.builder()
				.setLineState(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
				.setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
				.setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
				.createCompositeState(false)
			);

	/**
	 * Same state as above plus the lightmap, which feeds the Sampler2 the pipeline declares. Its
	 * vertices are 12 + 4 + 4 + 3 + 1 = 24 bytes: position, colour, UV2, normal and padding.
	 */
	public static final RenderType LINES_WITH_LIGHT = RenderType.create(
			"nocubesreloaded:lines_with_light",
			256,
			false,
			false,
			LINES_WITH_LIGHT_PIPELINE,
			RenderType.CompositeState.builder()
				.setLineState(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
				.setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
				.setLightmapState(RenderStateShard.LIGHTMAP)
				.setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
				.createCompositeState(false)
			);

	/**
	 * Holds constants only and is never instantiated.
	 */
	private NCRRenderTypes()
	{}
}
