/*
 * Defines the client options as NeoForge config entries, all built on one ModConfigSpec.Builder in
 * a static initializer that produces SPEC last. Each field holds a handle whose value is read
 * through the spec, with the default given at its define call.
 */
package fr.velnoren.nocubesreloaded.lite;

import fr.velnoren.nocubesreloaded.lite.utils.NormalMode;
import fr.velnoren.nocubesreloaded.lite.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.lite.utils.TextureMode;

import net.neoforged.neoforge.common.ModConfigSpec;

public class LiteConfig {

	public static final ModConfigSpec SPEC;

	public static final ModConfigSpec.EnumValue<NormalMode> NORMAL_MODE;
	public static final ModConfigSpec.EnumValue<TextureMode> TEXTURE_MODE;
	public static final ModConfigSpec.EnumValue<RandomizationMode> RAND_MOD;

	public static final ModConfigSpec.BooleanValue DOES_SNOW_RENDERS_UNDERNEATH;

	public static final ModConfigSpec.BooleanValue SEE_BLOCK_SHAPE_THROUGH_WALLS;
	public static final ModConfigSpec.BooleanValue HIGHLIGHT_SELECTION_MESH;

	static {
		// Each comment() call attaches its text to the define that follows it, so the two must
		// stay paired.
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		NORMAL_MODE = builder.comment("Where each vertex should take its normal to render the mesh").defineEnum("normal_mode", NormalMode.FROM_VERTEX);
		TEXTURE_MODE = builder.comment("The way the textures are adapted to the mesh").defineEnum("texture_mode", TextureMode.INTERPOLATE);
		RAND_MOD = builder.comment("The way the textures are randomized").defineEnum("randomization_mode", RandomizationMode.TEXTURE_MIRROR_ALL);

		DOES_SNOW_RENDERS_UNDERNEATH = builder.comment("Does a block under a snow layer render as snow").define("does_snow_render_underneath", true);

		SEE_BLOCK_SHAPE_THROUGH_WALLS = builder.comment("Should the selection box of blocks render through walls").define("see_block_shape_through_walls", true);
		HIGHLIGHT_SELECTION_MESH = builder.comment("Should the mesh of selected block be highlighted").define("highlight_selection_mesh", false);

		// build() must come after every define, since entries defined later would not be part of
		// SPEC.
		SPEC = builder.build();
	}

}
