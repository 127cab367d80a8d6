// Stand-in for cloth-config's me.shedaniel.autoconfig.ConfigHolder: only the members this mod and the starts use.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.event.ConfigSerializeEvent;

public interface ConfigHolder<T extends ConfigData> {
    T getConfig();

    void setConfig(T config);

    /** Writes the held config through the serializer. */
    void save();

    /**
     * Reads the config again through the serializer, calls the load listeners with it, then holds
     * it.
     *
     * @return false when it could not be read or a listener answered FAIL (the held config is
     *         then left as it was)
     */
    boolean load();

    void registerLoadListener(ConfigSerializeEvent.Load<T> load);
}
