// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.ConfigurationScreen: only the members this mod
// uses. The host's screen lists the mod's registered configs for editing; nothing is drawn here.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    /** A screen for the configs of {@code mod}; closing it returns to {@code parent}. */
    public ConfigurationScreen(ModContainer mod, Screen parent) {
        // parent is ignored here; NeoForge's screen returns to it when closed.
        super(Component.translatable("neoforge.configuration.uitext.title", mod.getModId()));
    }
}
