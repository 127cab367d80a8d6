/*
 * Registers the smoothing toggle key, bound to N by default in the misc category. It then checks
 * the key at the end of every client tick and calls the shared toggle once for each press queued
 * since the last check.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.NCRKeyMappings;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class FabricKeyMappings
{
    private static KeyMapping toggleSmoothing = null;

    public static void init()
    {
        // Only the first call creates the mapping, and later calls reuse the same instance.
        if (FabricKeyMappings.toggleSmoothing == null) FabricKeyMappings.toggleSmoothing = new KeyMapping(
                NCRKeyMappings.TOGGLE_SMOOTHING_KEY_NAME,
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_N,
                KeyMapping.Category.MISC
        );

        KeyBindingHelper.registerKeyBinding(FabricKeyMappings.toggleSmoothing);

        ClientTickEvents.END_CLIENT_TICK.register(FabricKeyMappings::onClientTick);
    }

    private static void onClientTick(Minecraft mc)
    {
        // The loop drains every queued click, so two presses within one tick toggle smoothing
        // twice.
        while (toggleSmoothing.consumeClick())
        {
            NCRKeyMappings.toggleSmoothing(mc);
        }
    }
}
