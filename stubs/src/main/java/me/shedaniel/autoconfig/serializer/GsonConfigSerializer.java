// Stand-in for cloth-config's me.shedaniel.autoconfig.serializer.GsonConfigSerializer: only the members this
// mod uses. Reads and writes config/<name>.json (relative to the working directory) with gson.
package me.shedaniel.autoconfig.serializer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {
    private final Config definition;
    private final Class<T> configClass;
    private final Gson gson;

    public GsonConfigSerializer(Config definition, Class<T> configClass, Gson gson) {
        this.definition = definition;
        this.configClass = configClass;
        this.gson = gson;
    }

    private Path getConfigPath() {
        // Cloth-config resolves this file in the loader's config directory, not the working
        // directory.
        return Path.of("config").resolve(this.definition.name() + ".json");
    }

    @Override
    public void serialize(T config) throws SerializationException {
        Path configPath = this.getConfigPath();
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                this.gson.toJson(config, writer);
            }
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    /** The config read from the file; the defaults when there is no file. */
    @Override
    public T deserialize() throws SerializationException {
        Path configPath = this.getConfigPath();
        if (!Files.exists(configPath)) {
            return this.createDefault();
        }
        try (Reader reader = Files.newBufferedReader(configPath)) {
            return this.gson.fromJson(reader, this.configClass);
        } catch (IOException | JsonParseException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public T createDefault() {
        try {
            // No setAccessible call is made, so a config class whose no-argument constructor is
            // not accessible from here fails, whereas the library opens that constructor first.
            return this.configClass.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
