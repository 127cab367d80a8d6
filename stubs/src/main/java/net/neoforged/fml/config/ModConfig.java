// Stand-in for FML's net.neoforged.fml.config.ModConfig: only the members this mod and the starts use.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    final ModContainer container;
    private final String fileName;
    /** Set by {@link ConfigTracker} once the file was read. */
    IConfigSpec.ILoadedConfig loadedConfig;

    ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() {
        return this.type;
    }

    public IConfigSpec getSpec() {
        return this.spec;
    }

    /** The file name inside the config directory, e.g. {@code nocubesreloaded-client.toml}. */
    public String getFileName() {
        return this.fileName;
    }

    public enum Type {
        CLIENT;

        public String extension() {
            return this.name().toLowerCase(Locale.ROOT);
        }
    }
}
