/*
 * Declares the client options that each loader stores and reads: three render modes, three
 * switches, and per-block mesher data, which callers receive through a callback and change one
 * block at a time with toggleMesher. Default groups the default values: a single enum constant
 * whose getters carry the same names as the interface's, plus two static arrays of block ids, one
 * for the cuboid mesher and one for plants. Default does not implement ClientConfig; its values
 * are read through Default.INSTANCE.
 */
package fr.velnoren.nocubesreloaded.common.config;

import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.NormalMode;
import fr.velnoren.nocubesreloaded.common.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.common.utils.TextureMode;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;

/**
 * The client options, as each loader stores them.
 */
public interface ClientConfig
{
	public NormalMode normalMode();

	public TextureMode textureMode();

	public RandomizationMode randomMode();

	public boolean doesSnowRendersUnderneath();

	public boolean seeBlockShapeThroughWalls();

	public boolean highlightSelectionMesh();

	/**
	 * Gives every configured block with the mesher data of its entry.
	 */
	public void meshers(BiConsumer<ResourceLocation, MesherRegistry.MesherData> output);

	/**
	 * Adds the block to the meshers, or removes it when it is already there, and saves.
	 */
	public ToggleResult toggleMesher(ResourceLocation blockId, MesherRegistry.MesherData defaultData);

	/**
	 * The outcome toggleMesher reports; with no value for a failed toggle, only these two outcomes
	 * can be told apart.
	 */
	public enum ToggleResult
	{
		ADDED,
		REMOVED
	}

	/**
	 * The default values of the options.
	 */
	public enum Default
	{
		/**
		 * The only constant, so the default getters are reached as Default.INSTANCE.normalMode()
		 * and so on, while the two block arrays are static and read through the class itself.
		 */
		INSTANCE;

		/**
		 * Terrain-like blocks that the cuboid mesher smooths by default (ids in the minecraft namespace).
		 */
		public static final String[] CUBOID_BLOCKS = {
				"stone", "andesite", "diorite", "granite",
				"bedrock",
				"infested_stone",
				"end_stone",
				"coal_ore", "iron_ore", "gold_ore", "diamond_ore", "lapis_ore", "redstone_ore", "emerald_ore",
				"dirt", "grass_block", "coarse_dirt", "podzol", "mycelium",
				"gravel", "sand", "red_sand",
				"sandstone", "red_sandstone",
				"clay",
				"terracotta", "white_terracotta", "orange_terracotta", "magenta_terracotta", "light_blue_terracotta", "yellow_terracotta", "lime_terracotta", "pink_terracotta", "gray_terracotta", "light_gray_terracotta", "cyan_terracotta", "purple_terracotta", "blue_terracotta", "brown_terracotta", "green_terracotta", "red_terracotta", "black_terracotta",
				"netherrack", "soul_sand", "glowstone", "nether_quartz_ore", "magma_block",
				"packed_ice", "blue_ice",
				"dead_tube_coral_block", "dead_brain_coral_block", "dead_bubble_coral_block", "dead_fire_coral_block", "dead_horn_coral_block", "tube_coral_block", "brain_coral_block", "bubble_coral_block", "fire_coral_block", "horn_coral_block",
				"oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves",
				"snow", "snow_block",
				"basalt", "smooth_basalt", "crimson_nylium", "warped_nylium", "soul_soil", "nether_gold_ore",
				"blackstone",
				"nether_wart_block", "warped_wart_block",
				"amethyst_block",
				"calcite",
				"copper_ore",
				"tuff",
				"powder_snow",
				"dripstone_block",
				"rooted_dirt",
				"moss_block",
				"azalea_leaves", "flowering_azalea_leaves",
				"deepslate", "infested_deepslate", "deepslate_coal_ore", "deepslate_iron_ore", "deepslate_copper_ore", "deepslate_gold_ore", "deepslate_diamond_ore", "deepslate_lapis_ore", "deepslate_redstone_ore", "deepslate_emerald_ore",
				"sculk",
				"mud",
				"muddy_mangrove_roots",
				"mangrove_leaves", "cherry_leaves",
				"suspicious_sand", "suspicious_gravel"
		};

		/**
		 * Foliage and small plants that follow the smoothed ground by default (ids in the minecraft namespace).
		 */
		public static final String[] PLANT_BLOCKS = {
				"short_grass", "tall_grass", "fern", "large_fern", "dead_bush",
				"oak_sapling", "spruce_sapling", "birch_sapling", "jungle_sapling", "acacia_sapling", "dark_oak_sapling", "mangrove_propagule", "cherry_sapling",
				"brown_mushroom", "red_mushroom", "crimson_fungus", "warped_fungus",
				"dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "torchflower", "wither_rose", "pink_petals",
				"bamboo_sapling", "bamboo",
				"crimson_roots", "warped_roots", "nether_sprouts",
				"sunflower", "lilac", "rose_bush", "peony", "pitcher_plant", "small_dripleaf",
				"sweet_berry_bush",
				"seagrass",
				"kelp", "kelp_plant",
				"tube_coral", "bubble_coral", "fire_coral", "brain_coral", "horn_coral", "dead_tube_coral", "dead_brain_coral", "dead_bubble_coral", "dead_fire_coral", "dead_horn_coral", "tube_coral_fan", "brain_coral_fan", "bubble_coral_fan", "fire_coral_fan", "horn_coral_fan", "dead_tube_coral_fan", "dead_brain_coral_fan", "dead_bubble_coral_fan", "dead_fire_coral_fan", "dead_horn_coral_fan"
		};

		/**
		 * Each getter here returns a fixed value and reads no stored configuration.
		 */
		public NormalMode normalMode()
		{
			return NormalMode.FROM_VERTEX;
		}

		public TextureMode textureMode()
		{
			return TextureMode.INTERPOLATE;
		}

		public RandomizationMode randomMode()
		{
			return RandomizationMode.TEXTURE_MIRROR_ALL;
		}

		public boolean doesSnowRendersUnderneath()
		{
			return true;
		}

		public boolean seeBlockShapeThroughWalls()
		{
			return true;
		}

		/**
		 * Highlighting the selection mesh is off by default, while seeing the block shape through
		 * walls is on.
		 */
		public boolean highlightSelectionMesh()
		{
			return false;
		}
	}
}
