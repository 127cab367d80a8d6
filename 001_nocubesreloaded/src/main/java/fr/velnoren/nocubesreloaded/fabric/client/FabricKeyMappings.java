package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.NCRKeyMappings;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public class FabricKeyMappings
{
    private static class_304 toggleSmoothing = null;

    public static void init()
    {
        // The key binding is created only once, so a repeated init reuses the same instance.
        if (FabricKeyMappings.toggleSmoothing == null) FabricKeyMappings.toggleSmoothing = new class_304(
                "nocubesreloaded.key.toggle_smoothing",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_N,
                class_304.class_11900.field_62556
        );

        KeyBindingHelper.registerKeyBinding(FabricKeyMappings.toggleSmoothing);

        ClientTickEvents.END_CLIENT_TICK.register(FabricKeyMappings::onClientTick);
    }

    private static void onClientTick(class_310 mc)
    {
        // Loops until every queued press is consumed, so several presses within one tick each
        // toggle.
        while (toggleSmoothing.method_1436())
        {
            NCRKeyMappings.toggleSmoothing(mc);
        }
    }
}
