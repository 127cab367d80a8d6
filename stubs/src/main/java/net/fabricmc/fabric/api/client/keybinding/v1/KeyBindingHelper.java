// Stand-in for Fabric API's net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper: only the members
// this mod uses.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private static final List<KeyMapping> KEY_BINDINGS = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {
    }

    /** Adds the key binding to the ones the game knows, and returns it. */
    public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
        // Unlike Fabric API, a repeated key name is not rejected.
        KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    /** Stand-in only (the host adds them to its options): the key bindings registered so far. */
    public static List<KeyMapping> getRegisteredKeyBindings() {
        return KEY_BINDINGS;
    }
}
