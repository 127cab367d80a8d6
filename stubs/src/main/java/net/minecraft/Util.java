// Stand-in for Minecraft 1.21.10's net.minecraft.Util: only the members this mod calls.
package net.minecraft;

import java.util.function.Supplier;

public class Util {
    public static <T> T make(Supplier<T> supplier) {
        return supplier.get();
    }
}
