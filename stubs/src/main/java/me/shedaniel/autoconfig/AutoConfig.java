// Stand-in for cloth-config's me.shedaniel.autoconfig.AutoConfig: only the members this mod and the starts use.
package me.shedaniel.autoconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public final class AutoConfig {
    private static final Map<Class<? extends ConfigData>, ConfigHolder<?>> HOLDERS = new ConcurrentHashMap<>();

    private AutoConfig() {
    }

    /**
     * Creates the holder of the {@link Config}-annotated class and loads it: the file is read when
     * it exists, else the defaults are used; the result is then written back (so a missing file
     * gets the defaults). An unreadable file is left alone and the defaults are held.
     */
    public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, ConfigSerializer.Factory<T> serializerFactory) {
        ConfigManager<T> manager = new ConfigManager<>(configClass.getAnnotation(Config.class), configClass, serializerFactory);
        // A second register replaces the holder here; cloth-config's AutoConfig throws instead.
        HOLDERS.put(configClass, manager);
        return manager;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        return (ConfigHolder<T>) HOLDERS.get(configClass);
    }
}
