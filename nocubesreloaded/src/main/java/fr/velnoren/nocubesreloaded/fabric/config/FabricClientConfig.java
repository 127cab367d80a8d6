/*
 * Keeps the client rendering settings in an AutoConfig file whose Gson writes every
 * ResourceLocation as a plain string. init() must run before anything else: it registers the Data
 * class, adds a load listener that swaps in each newly loaded Data and reloads the mesher
 * registry, and assigns the shared static configData. The getters read configData directly, so
 * calling them before init throws NullPointerException. meshers() expands each MesherConfig into
 * one callback per block, and toggleMesher edits configData in place and then persists it through
 * applyChanges.
 */
package fr.velnoren.nocubesreloaded.fabric.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import fr.velnoren.nocubesreloaded.common.NCRAdapters;
import fr.velnoren.nocubesreloaded.common.NCRMeshers;
import fr.velnoren.nocubesreloaded.common.config.ClientConfig;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;
import fr.velnoren.nocubesreloaded.common.utils.NormalMode;
import fr.velnoren.nocubesreloaded.common.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.common.utils.TextureMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.minecraft.world.InteractionResult;
import net.minecraft.resources.ResourceLocation;

public enum FabricClientConfig implements ClientConfig {
	INSTANCE;
	
	/**
	 * This Gson is handed to the AutoConfig serializer in init(). The adapter writes each
	 * ResourceLocation as one JSON string instead of an object.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().registerTypeAdapter(ResourceLocation.class, ResourceLocationSerializer.INSTANCE).create();
	
	/**
	 * Assigned only in init. applyChanges dereferences it, so it must not run before init.
	 */
	private static ConfigHolder<Data> configHolder;
	/**
	 * Replaced by the load listener on each load, so a Data reference kept elsewhere can be an
	 * older object than the one the getters read.
	 */
	public static Data configData;
	
	@Override
	public NormalMode normalMode() {
		return configData.normalMode;
	}
	
	@Override
	public TextureMode textureMode() {
		return configData.textureMode;
	}
	
	@Override
	public RandomizationMode randomMode() {
		return configData.randomMode;
	}
	
	@Override
	public boolean doesSnowRendersUnderneath() {
		return configData.doesSnowRendersUnderneath;
	}
	
	@Override
	public boolean seeBlockShapeThroughWalls() {
		return configData.seeBlockShapeThroughWalls;
	}
	
	@Override
	public boolean highlightSelectionMesh() {
		return configData.highlightSelectionMesh;
	}
	
	@Override
	public void meshers(BiConsumer<ResourceLocation, MesherRegistry.MesherData> output) {
		// All blocks of one entry share one MesherData. A block listed in two entries is passed to
		// output twice, in list order.
		for (MesherConfig mesher : configData.meshers) {
			MesherRegistry.MesherData mesherData = new MesherRegistry.MesherData(mesher.mesher, mesher.adapter);
			for (ResourceLocation block : mesher.blocks) {
				output.accept(block, mesherData);
			}
		}
	}
	
	/**
	 * The entry that already lists blockId wins, even if its ids differ from defaultData.
	 * Otherwise an entry with the same adapter and mesher ids is reused, compared with null-safe
	 * equals, and a new one is appended only if none exists. Example: an unlisted block whose
	 * defaultData has the plant adapter and a null mesher joins the default plant entry and
	 * returns ADDED; toggling it again finds it there and returns REMOVED.
	 */
	@Override
	public ToggleResult toggleMesher(ResourceLocation blockId, MesherRegistry.MesherData defaultData) {
		MesherConfig config = null;
		
		for (MesherConfig c : configData.meshers) {
			if (c.blocks.contains(blockId)) {
				config = c;
				break;
			}
		}
		
		if (config == null) {
			for (MesherConfig c : configData.meshers) {
				// Search for a config with the same data
				if (Objects.equals(c.adapter, defaultData.adapterId()) && Objects.equals(c.mesher, defaultData.mesherId())) {
					config = c;
					break;
				}
			}
			
			if (config == null) {
				// No config with the same data already exist, create it
				config = new MesherConfig();
				config.adapter = defaultData.adapterId();
				config.mesher = defaultData.mesherId();
				configData.meshers.add(config);
			}
		}
		
		// The working copy is needed because blocks can be an unmodifiable Stream.toList() result
		// shared with DEFAULT_MESHERS, where remove or add would throw
		// UnsupportedOperationException.
		List<ResourceLocation> blocks = new ArrayList<>(config.blocks);
		
		ToggleResult result;
		// remove(Object) drops only the first match, so a block listed twice in one entry stays
		// listed once.
		if (blocks.remove(blockId)) {
			result = ToggleResult.REMOVED;
		} else {
			result = ToggleResult.ADDED;
			blocks.add(blockId);
		}
		config.blocks = blocks;
		
		// Writes the whole configData to disk, not just this entry.
		applyChanges();
		
		return result;
	}
	
	public static void init() {
		FabricClientConfig.configHolder = AutoConfig.register(Data.class, (definition, configClass) -> new GsonConfigSerializer<>(definition, configClass, GSON));
		
		// Returning SUCCESS lets the load go ahead; the registry reload sees the new configData
		// because the assignment comes first.
		FabricClientConfig.configHolder.registerLoadListener((holder, value) -> {
			FabricClientConfig.configData = value;
			MesherRegistry.reloadFromConfig();
			return InteractionResult.SUCCESS;
		});
		
		// Set directly so configData is usable without waiting for a load event.
		FabricClientConfig.configData = FabricClientConfig.configHolder.getConfig();
	}
	
	public static void applyChanges() {
		// setConfig comes first so save writes this exact object.
		FabricClientConfig.configHolder.setConfig(configData);
		FabricClientConfig.configHolder.save();
	}
	
	@Config(name = "nocubesreloaded")
	public static class Data implements ConfigData {
		/**
		 * Gson builds Data through its no-arg constructor, so keys missing from the file keep
		 * these defaults.
		 */
		public NormalMode normalMode = ClientConfig.Default.INSTANCE.normalMode();
		public TextureMode textureMode = ClientConfig.Default.INSTANCE.textureMode();
		public RandomizationMode randomMode = ClientConfig.Default.INSTANCE.randomMode();
		public boolean doesSnowRendersUnderneath = ClientConfig.Default.INSTANCE.doesSnowRendersUnderneath();
		public boolean seeBlockShapeThroughWalls = ClientConfig.Default.INSTANCE.seeBlockShapeThroughWalls();
		public boolean highlightSelectionMesh = ClientConfig.Default.INSTANCE.highlightSelectionMesh();
		
		/**
		 * This copies the defaults into a growable list, so toggleMesher can add() to it. Each
		 * MesherConfig entry is a copy too, so a toggle never changes DEFAULT_MESHERS.
		 */
		public List<MesherConfig> meshers = new ArrayList<>(DEFAULT_MESHERS.stream().map(MesherConfig::copy).toList());
		
		/**
		 * Used by the instance field above. That works because the static block finishes at class
		 * initialisation, before any Data exists.
		 */
		private static final List<MesherConfig> DEFAULT_MESHERS;
		
		static {
			// The cuboid entry sets only mesher and the plant entry sets only adapter; the other
			// id stays null, and toggleMesher's Objects.equals matches such nulls.
			MesherConfig mesherConfig = new MesherConfig();
			mesherConfig.mesher = NCRMeshers.CUBOID.id();
			mesherConfig.blocks = Stream.of(Default.CUBOID_BLOCKS).map(ResourceLocation::withDefaultNamespace).toList();
			
			MesherConfig plantConfig = new MesherConfig();
			plantConfig.adapter = NCRAdapters.PLANT.id();
			plantConfig.blocks = Stream.of(Default.PLANT_BLOCKS).map(ResourceLocation::withDefaultNamespace).toList();
			
			DEFAULT_MESHERS = List.of(mesherConfig, plantConfig);
		}
	}
	
	public static class MesherConfig {
		public ResourceLocation mesher;
		public ResourceLocation adapter;
		/**
		 * Starts mutable, but the default entries and their copies hold unmodifiable lists.
		 */
		public List<ResourceLocation> blocks = new ArrayList<>();
		
		/** The blocks list is shared: toggleMesher replaces it and never edits it in place. */
		private MesherConfig copy() {
			MesherConfig copy = new MesherConfig();
			copy.mesher = this.mesher;
			copy.adapter = this.adapter;
			copy.blocks = this.blocks;
			return copy;
		}
	}
	
	private enum ResourceLocationSerializer implements JsonSerializer<ResourceLocation>, JsonDeserializer<ResourceLocation> {
		INSTANCE;
		
		@Override
		public JsonElement serialize(ResourceLocation src, Type typeOfSrc, JsonSerializationContext context) {
			// The string form written here has to be readable by the parse call in
			// deserialize.
			return new JsonPrimitive(src.toString());
		}
		
		@Override
		public ResourceLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// getAsString fails for non-primitive JSON, and parse throws on malformed ids. An id
			// without a namespace gets the default one.
			return ResourceLocation.parse(json.getAsString());
		}
	}
}
