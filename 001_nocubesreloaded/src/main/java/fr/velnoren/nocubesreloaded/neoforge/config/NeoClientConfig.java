package fr.velnoren.nocubesreloaded.base.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.conversion.Conversion;
import com.electronwill.nightconfig.core.conversion.ObjectConverter;

import fr.velnoren.nocubesreloaded.base.NCRAdapters;
import fr.velnoren.nocubesreloaded.base.NCRMeshers;
import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mod bus listener, so it receives config loading and reloading events.
 */
@Mod.EventBusSubscriber(modid = "nocubesreloadedbase", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientConfig {

	public static final ModConfigSpec SPEC;

	private static final ModConfigSpec.ConfigValue<List<?>> MESHER_CONFIGS;
	/**
	 * In-memory copy of the "meshers" list; edited by the key binding and written back through
	 * applyChanges.
	 */
	public static final List<MesherConfig> MESHERS = new ArrayList<>();

	private static final ObjectConverter OBJECT_CONVERTER = new ObjectConverter();
	/**
	 * Schema each list entry must match; empty strings are accepted for mesher and adapter.
	 */
	private static final ConfigSpec MESHER_SPEC = Util.make(() -> {
		ConfigSpec spec = new ConfigSpec();

		spec.define("mesher", NCRMeshers.CUBOID.getId(), ResourceLocationConverter::isValid);
		spec.define("adapter", "", ResourceLocationConverter::isValid);
		spec.defineList("blocks", List::of, ResourceLocationConverter::isValid);

		return spec;
	});

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		// Each entry is validated by MesherConfig.isValid; the defaults give one solid and one
		// plant entry.
		MESHER_CONFIGS = builder.comment("The mesher used for each block").defineList("meshers", MesherConfig::getDefault, MesherConfig::isValid);

		SPEC = builder.build();
	}

	/**
	 * Replaces the whole stored list with the current entries and writes it to disk.
	 */
	public static void applyChanges() {
		List<Object> configs = new ArrayList<>();
		for (var mesher : MESHERS) {
			configs.add(mesher.toConfig());
		}
		MESHER_CONFIGS.set(configs);

		MESHER_CONFIGS.save();
	}

	/**
	 * Rebuilds MESHERS from the stored value; an entry that is neither a MesherConfig nor a config
	 * becomes null in the list.
	 */
	private static void reloadMesherConfigs() {
		MESHERS.clear();
		for (Object entry : MESHER_CONFIGS.get()) {
			MESHERS.add(MesherConfig.fromConfig(entry));
		}
		MesherRegistry.reloadFromConfig();
	}

	@SubscribeEvent
	public static void onLoad(final ModConfigEvent.Loading configEvent) {
		// Other configs of the mod raise the same events, so only this spec triggers a reload.
		if (configEvent.getConfig().getSpec() == SPEC) {
			reloadMesherConfigs();
		}
	}

	@SubscribeEvent
	public static void onReload(final ModConfigEvent.Reloading configEvent) {
		if (configEvent.getConfig().getSpec() == SPEC) {
			reloadMesherConfigs();
		}
	}

	/**
	 * One list entry: the listed blocks use the given mesher and/or adapter. An absent id is null
	 * in memory and "" on disk.
	 */
	public static class MesherConfig {
		@Conversion(ResourceLocationConverter.class)
		public ResourceLocation mesher;
		@Conversion(ResourceLocationConverter.class)
		public ResourceLocation adapter;
		@Conversion(ResourceLocationConverter.List.class)
		public List<ResourceLocation> blocks = new ArrayList<>();

		/**
		 * Default entries: terrain-like blocks use the cuboid mesher, foliage and small plants use
		 * the plant adapter.
		 */
		public static List<com.electronwill.nightconfig.core.Config> getDefault() {
			MesherConfig mesherConfig = new MesherConfig();
			mesherConfig.mesher = NCRMeshers.CUBOID.getId();
			// Ids without a namespace resolve to the default "minecraft" namespace.
			mesherConfig.blocks = Stream.of(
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
			).map(ResourceLocation::new).toList();

			MesherConfig plantConfig = new MesherConfig();
			plantConfig.adapter = NCRAdapters.PLANT.getId();
			plantConfig.blocks = Stream.of(
					"grass", "tall_grass", "fern", "large_fern", "dead_bush",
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
			).map(ResourceLocation::new).toList();

			return List.of(OBJECT_CONVERTER.toConfig(mesherConfig, com.electronwill.nightconfig.core.Config::inMemoryConcurrent), OBJECT_CONVERTER.toConfig(plantConfig, com.electronwill.nightconfig.core.Config::inMemoryConcurrent));
		}

		/**
		 * Plain configs are checked against MESHER_SPEC; read-only ones are copied first so the
		 * check can take them.
		 */
		public static boolean isValid(Object obj) {
			if (obj instanceof MesherConfig) return true;
			if (obj instanceof Config cfg) return MESHER_SPEC.isCorrect(cfg);
			if (obj instanceof UnmodifiableConfig cfg) return MESHER_SPEC.isCorrect(Config.copy(cfg));

			return false;
		}

		@Nullable
		public static MesherConfig fromConfig(Object obj) {
			if (obj instanceof MesherConfig mesher) return mesher;
			if (obj instanceof UnmodifiableConfig cfg) return OBJECT_CONVERTER.toObject(cfg, MesherConfig::new);

			return null;
		}

		private com.electronwill.nightconfig.core.Config toConfig() {
			return OBJECT_CONVERTER.toConfig(this, com.electronwill.nightconfig.core.Config::inMemoryConcurrent);
		}
	}

}
