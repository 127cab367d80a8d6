// Stand-in for Minecraft 1.21.10's com.mojang.blaze3d.platform.InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** The one key of this type with the given code. */
        public Key getOrCreate(int value) {
            return this.keys.computeIfAbsent(value, code -> new Key());
        }
    }

    public static final class Key {
        private Key() {
        }
    }
}
