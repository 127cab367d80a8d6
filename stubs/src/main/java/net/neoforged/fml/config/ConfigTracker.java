// Stand-in for FML's net.neoforged.fml.config.ConfigTracker: keeps the registered configs and loads
// them from TOML files through night-config when the start asks for it.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container) {
        ModConfig modConfig = new ModConfig(type, spec, container,
                String.format(Locale.ROOT, "%s-%s.toml", container.getModId(), type.extension()));
        // FML refuses a second config with the same file name; this stub adds it, and both then
        // read and write one file.
        this.configs.add(modConfig);
        return modConfig;
    }

    /**
     * Loads every registered config of the given type from {@code configBasePath} (the start uses
     * {@code Path.of("config")}). A missing file is written with the spec's defaults; missing or
     * invalid values of an existing file are set back to their defaults and the file rewritten.
     * The first load of a config posts {@link ModConfigEvent.Loading} on its mod's event bus.
     * Stand-in only: a config that was loaded before is read again from its (possibly edited)
     * file and posts {@link ModConfigEvent.Reloading} instead, as the host's file watcher would.
     */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig modConfig : this.configs) {
            if (modConfig.getType() == type) {
                this.loadConfig(modConfig, configBasePath);
            }
        }
    }

    private void loadConfig(ModConfig modConfig, Path configBasePath) {
        boolean reload = modConfig.loadedConfig != null;
        CommentedFileConfig fileConfig;
        if (reload) {
            fileConfig = ((LoadedConfig) modConfig.loadedConfig).fileConfig();
        } else {
            try {
                Files.createDirectories(configBasePath);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            fileConfig = CommentedFileConfig.builder(configBasePath.resolve(modConfig.getFileName()), TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
        }
        fileConfig.load();
        if (!modConfig.getSpec().isCorrect(fileConfig)) {
            modConfig.getSpec().correct(fileConfig);
            fileConfig.save();
        }

        LoadedConfig loaded = new LoadedConfig(fileConfig);
        modConfig.loadedConfig = loaded;
        modConfig.getSpec().acceptConfig(loaded);
        Function<ModConfig, ModConfigEvent> event = reload ? ModConfigEvent.Reloading::new : ModConfigEvent.Loading::new;
        modConfig.container.getEventBus().post(event.apply(modConfig));
    }

    private record LoadedConfig(CommentedFileConfig fileConfig) implements IConfigSpec.ILoadedConfig {
        @Override
        public CommentedConfig config() {
            return this.fileConfig;
        }

        @Override
        public void save() {
            this.fileConfig.save();
        }
    }
}
