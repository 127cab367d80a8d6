// Stand-in for cloth-config's me.shedaniel.autoconfig.event.ConfigSerializeEvent: only the members this mod uses.
package me.shedaniel.autoconfig.event;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;

import net.minecraft.world.InteractionResult;

public final class ConfigSerializeEvent {
    private ConfigSerializeEvent() {
    }

    @FunctionalInterface
    public interface Load<T extends ConfigData> {
        /** Called with the newly read config. */
        InteractionResult onLoad(ConfigHolder<T> configHolder, T config);
    }
}
