// Stand-in for cloth-config's me.shedaniel.autoconfig.ConfigManager: the ConfigHolder that AutoConfig.register
// returns.
package me.shedaniel.autoconfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.event.ConfigSerializeEvent;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

import net.minecraft.world.InteractionResult;

final class ConfigManager<T extends ConfigData> implements ConfigHolder<T> {
    private final ConfigSerializer<T> serializer;
    private final List<ConfigSerializeEvent.Load<T>> loadListeners = new CopyOnWriteArrayList<>();
    private T config;

    ConfigManager(Config definition, Class<T> configClass, ConfigSerializer.Factory<T> serializerFactory) {
        this.serializer = serializerFactory.create(definition, configClass);
        if (this.load()) {
            this.save();
        } else {
            this.config = this.serializer.createDefault();
        }
    }

    @Override
    public T getConfig() {
        return this.config;
    }

    @Override
    public void setConfig(T config) {
        this.config = config;
    }

    @Override
    public void save() {
        try {
            this.serializer.serialize(this.config);
        } catch (ConfigSerializer.SerializationException e) {
            // A failed write throws here, while cloth-config's own manager logs the error and goes
            // on.
            throw new IllegalStateException("Failed to save config", e);
        }
    }

    @Override
    public boolean load() {
        T loaded;
        try {
            loaded = this.serializer.deserialize();
        } catch (ConfigSerializer.SerializationException e) {
            return false;
        }
        for (ConfigSerializeEvent.Load<T> listener : this.loadListeners) {
            if (listener.onLoad(this, loaded) == InteractionResult.FAIL) {
                return false;
            }
        }
        this.config = loaded;
        return true;
    }

    @Override
    public void registerLoadListener(ConfigSerializeEvent.Load<T> load) {
        this.loadListeners.add(load);
    }
}
