package fr.velnoren.nocubesreloaded.neoforge.config;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

/**
 * The mod's config screen, shown from the mod list, on NeoForge's own configuration screen.
 */
public final class NeoConfigurationScreen {

	/**
	 * Has the shape IConfigScreenFactory wants; the screen lists the configs registered by the
	 * container and returns to the parent when closed.
	 */
	public static Screen buildScreen(ModContainer modContainer, Screen parent) {
		// A new screen is created on every call; nothing is cached.
		return new ConfigurationScreen(modContainer, parent);
	}
}
