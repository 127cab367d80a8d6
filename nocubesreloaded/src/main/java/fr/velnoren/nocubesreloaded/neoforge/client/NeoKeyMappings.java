/*
 * Defines the smoothing toggle key and wires it into the client. The mapping is registered when
 * the key mapping event fires, and each client tick drains its pending presses to toggle
 * smoothing.
 */
package fr.velnoren.nocubesreloaded.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.velnoren.nocubesreloaded.common.client.NCRKeyMappings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.util.Lazy;

import org.lwjgl.glfw.GLFW;

public class NeoKeyMappings {
    /**
     * Lazy, so the KeyMapping is created on the first get, which registration triggers; it
     * defaults to N and applies only in game.
     */
    public static final Lazy<KeyMapping> TOGGLE_SMOOTHING =
            Lazy.of(() -> new KeyMapping(NCRKeyMappings.TOGGLE_SMOOTHING_KEY_NAME,
                    KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, KeyMapping.Category.MISC));

    @EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT)
    public static class ModEvents {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE_SMOOTHING.get());
        }
    }

    @EventBusSubscriber(modid = "nocubesreloaded", value = Dist.CLIENT)
    public static class ForgeEvents {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Pre event) {
            // Looping instead of checking once makes each press queued within a tick count, so two
            // presses switch smoothing off and back on.
            while (TOGGLE_SMOOTHING.get().consumeClick()) {
                NCRKeyMappings.toggleSmoothing(Minecraft.getInstance());
            }
        }
    }
}
