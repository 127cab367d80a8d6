// Stand-in for Minecraft 1.21.10's net.minecraft.client.KeyMapping (with NeoForge's constructor): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

/**
 * A named key binding. Each press of its key (see {@link #click}) is counted, and
 * {@link #consumeClick()} takes the presses back one at a time.
 */
public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this(name, null, type, keyCode, category);
    }

    /** NeoForge's constructor: the binding is active only in the given context. */
    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, Category category) {
        // The name, category and conflict context are ignored here.
        this.key = type.getOrCreate(keyCode);
        BY_KEY.computeIfAbsent(this.key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: counted once for every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(key, List.of())) {
            mapping.clickCount++;
        }
    }

    /** Takes one counted press; false when none is left. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public record Category() {
        public static final Category MISC = new Category();
    }
}
