/*
 * Defines the client config spec for rendering options, together with a list of mesher entries
 * that each pair a mesher id and an adapter id with block ids. The scalar getters read the spec
 * values directly. Mesher entries are mirrored in the static MESHERS list, which is rebuilt on
 * load or reload and then pushed into MesherRegistry. Edits flow the other way: toggleMesher
 * changes MESHERS, and applyChanges writes every entry back into the spec and saves it.
 */
package fr.velnoren.nocubesreloaded.neoforge.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.conversion.Conversion;
import com.electronwill.nightconfig.core.conversion.ObjectConverter;

import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.NormalMode;
import fr.velnoren.nocubesreloaded.common.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.common.utils.TextureMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jetbrains.annotations.Nullable;

/**
 * Listens on the mod bus (see init), so it receives config loading and reloading events.
 */
public enum NeoClientConfig implements ClientConfig {
	/**
	 * The one constant serves as the ClientConfig implementation; all of its state is static.
	 */
	INSTANCE;

	public static final ModConfigSpec SPEC;

	public static final ModConfigSpec.EnumValue<NormalMode> NORMAL_MODE;
	public static final ModConfigSpec.EnumValue<TextureMode> TEXTURE_MODE;
	public static final ModConfigSpec.EnumValue<RandomizationMode> RANDOMIZATION_MODE;

	public static final ModConfigSpec.BooleanValue DOES_SNOW_RENDERS_UNDERNEATH;

	public static final ModConfigSpec.BooleanValue SEE_BLOCK_SHAPE_THROUGH_WALLS;
	public static final ModConfigSpec.BooleanValue HIGHLIGHT_SELECTION_MESH;

	/**
	 * Elements are left untyped: a list may hold night-config Config objects or MesherConfig
	 * instances, which is why isValid and fromConfig accept both.
	 */
	private static final ModConfigSpec.ConfigValue<List<?>> MESHER_CONFIGS;
	/**
	 * The working copy of the entries. It is refilled only by reloadMesherConfigs and reaches disk
	 * only through applyChanges.
	 */
	public static final List<MesherConfig> MESHERS = new ArrayList<>();

	private static final ObjectConverter OBJECT_CONVERTER = new ObjectConverter();
	/**
	 * The schema each list element is checked against. The adapter default is an empty string,
	 * which ResourceLocationConverter reads as null, meaning no adapter.
	 */
	private static final ConfigSpec MESHER_SPEC = Util.make(() -> {
		ConfigSpec spec = new ConfigSpec();

		spec.define("mesher", NCRMeshers.CUBOID.id(), ResourceLocationConverter::isValid);
		spec.define("adapter", "", ResourceLocationConverter::isValid);
		spec.defineList("blocks", List::of, ResourceLocationConverter::isValid);

		return spec;
	});

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		NORMAL_MODE = builder.comment("Where each vertex should take its normal to render the mesh").defineEnum("normal_mode", Default.INSTANCE.normalMode());
		TEXTURE_MODE = builder.comment("The way the textures are adapted to the mesh").defineEnum("texture_mode", Default.INSTANCE.textureMode());
		RANDOMIZATION_MODE = builder.comment("The way the textures are randomized").defineEnum("randomization_mode", Default.INSTANCE.randomMode());

		DOES_SNOW_RENDERS_UNDERNEATH = builder.comment("Does a block under a snow layer render as snow").define("does_snow_render_underneath", Default.INSTANCE.doesSnowRendersUnderneath());

		SEE_BLOCK_SHAPE_THROUGH_WALLS = builder.comment("Should the selection box of blocks render through walls").define("see_block_shape_through_walls", Default.INSTANCE.seeBlockShapeThroughWalls());
		HIGHLIGHT_SELECTION_MESH = builder.comment("Should the mesh of selected block be highlighted").define("highlight_selection_mesh", Default.INSTANCE.highlightSelectionMesh());

		// The default list comes from getDefault, new elements are an empty MesherConfig turned
		// into a Config, and isValid checks each element.
		MESHER_CONFIGS = builder.comment("The mesher used for each block").defineList("meshers", MesherConfig::getDefault, () -> new MesherConfig().toConfig(), MesherConfig::isValid);

		SPEC = builder.build();
	}

	/**
	 * Registers the spec as the client config and listens for its loading and reloading.
	 */
	public static void init(ModContainer modContainer) {
		modContainer.registerConfig(ModConfig.Type.CLIENT, SPEC);
		modContainer.getEventBus().addListener(ModConfigEvent.Loading.class, NeoClientConfig::onLoad);
		modContainer.getEventBus().addListener(ModConfigEvent.Reloading.class, NeoClientConfig::onReload);
	}

	@Override
	public NormalMode normalMode() {
		return NORMAL_MODE.get();
	}

	@Override
	public TextureMode textureMode() {
		return TEXTURE_MODE.get();
	}

	@Override
	public RandomizationMode randomMode() {
		return RANDOMIZATION_MODE.get();
	}

	@Override
	public boolean doesSnowRendersUnderneath() {
		return DOES_SNOW_RENDERS_UNDERNEATH.get();
	}

	@Override
	public boolean seeBlockShapeThroughWalls() {
		return SEE_BLOCK_SHAPE_THROUGH_WALLS.get();
	}

	@Override
	public boolean highlightSelectionMesh() {
		return HIGHLIGHT_SELECTION_MESH.get();
	}

	@Override
	public void meshers(BiConsumer<ResourceLocation, MesherRegistry.MesherData> output) {
		for (MesherConfig mesher : MESHERS) {
			MesherRegistry.MesherData mesherData = new MesherRegistry.MesherData(mesher.mesher, mesher.adapter);
			for (ResourceLocation block : mesher.blocks) {
				output.accept(block, mesherData);
			}
		}
	}

	/**
	 * Toggles the block in the entry that lists it, else in the entry with the default data, else
	 * in a new entry; the change is saved at once.
	 */
	@Override
	public ToggleResult toggleMesher(ResourceLocation blockId, MesherRegistry.MesherData defaultData) {
		MesherConfig config = null;

		for (MesherConfig c : MESHERS) {
			// The first pass finds the entry already holding the block, so a second press removes
			// it from where the first one put it.
			if (c.blocks.contains(blockId)) {
				config = c;
				break;
			}
		}

		if (config == null) {
			// Objects.equals lets a null id, meaning none, match a null default; for example, the
			// plant default with no mesher matches an entry whose mesher is unset.
			for (MesherConfig c : MESHERS) {
				if (Objects.equals(c.adapter, defaultData.adapterId()) && Objects.equals(c.mesher, defaultData.mesherId())) {
					config = c;
					break;
				}
			}

			if (config == null) {
				config = new MesherConfig();
				config.adapter = defaultData.adapterId();
				config.mesher = defaultData.mesherId();
				MESHERS.add(config);
			}
		}

		// Copied because the stored list may be unmodifiable, as the defaults built with toList()
		// are.
		List<ResourceLocation> blocks = new ArrayList<>(config.blocks);

		ToggleResult result;
		if (blocks.remove(blockId)) {
			result = ToggleResult.REMOVED;
		} else {
			result = ToggleResult.ADDED;
			blocks.add(blockId);
		}
		config.blocks = blocks;

		applyChanges();

		return result;
	}

	/**
	 * Rebuilds the stored list from MESHERS as a whole, so saved order follows MESHERS order.
	 * save() then writes it to the file.
	 */
	public static void applyChanges() {
		List<Object> configs = new ArrayList<>();
		for (var mesher : MESHERS) {
			configs.add(mesher.toConfig());
		}
		MESHER_CONFIGS.set(configs);

		MESHER_CONFIGS.save();
	}

	private static void reloadMesherConfigs() {
		// Clears first so a reload replaces the entries instead of appending duplicates. The
		// registry is reloaded afterwards, so it reads the new list.
		MESHERS.clear();
		for (Object entry : MESHER_CONFIGS.get()) {
			MESHERS.add(MesherConfig.fromConfig(entry));
		}
		MesherRegistry.reloadFromConfig();
	}

	public static void onLoad(final ModConfigEvent.Loading configEvent) {
		// Compares by spec identity, so load events for other configs are ignored.
		if (configEvent.getConfig().getSpec() == SPEC) {
			reloadMesherConfigs();
		}
	}

	public static void onReload(final ModConfigEvent.Reloading configEvent) {
		if (configEvent.getConfig().getSpec() == SPEC) {
			reloadMesherConfigs();
		}
	}

	public static class MesherConfig {
		@Conversion(ResourceLocationConverter.class)
		public ResourceLocation mesher;
		@Conversion(ResourceLocationConverter.class)
		public ResourceLocation adapter;
		@Conversion(ResourceLocationConverter.List.class)
		public List<ResourceLocation> blocks = new ArrayList<>();

		/**
		 * Gives two entries: a cuboid mesher with no adapter, and a plant adapter with no mesher.
		 * The names from Default get the default namespace, so "stone" becomes minecraft:stone.
		 */
		public static List<Config> getDefault() {
			MesherConfig mesherConfig = new MesherConfig();
			mesherConfig.mesher = NCRMeshers.CUBOID.id();
			mesherConfig.blocks = Stream.of(Default.CUBOID_BLOCKS).map(ResourceLocation::withDefaultNamespace).toList();

			MesherConfig plantConfig = new MesherConfig();
			plantConfig.adapter = NCRAdapters.PLANT.id();
			plantConfig.blocks = Stream.of(Default.PLANT_BLOCKS).map(ResourceLocation::withDefaultNamespace).toList();

			return List.of(OBJECT_CONVERTER.toConfig(mesherConfig, Config::inMemoryConcurrent), OBJECT_CONVERTER.toConfig(plantConfig, Config::inMemoryConcurrent));
		}

		/**
		 * Accepts the two forms fromConfig reads. A read-only config is copied before checking
		 * because isCorrect takes a Config.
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

		private Config toConfig() {
			return OBJECT_CONVERTER.toConfig(this, Config::inMemoryConcurrent);
		}
	}

}
