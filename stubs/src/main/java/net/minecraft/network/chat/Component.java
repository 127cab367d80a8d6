// Stand-in for Minecraft 1.21.10's net.minecraft.network.chat.Component: only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    /** The plain text; with no language loaded a translatable text reads as its key. */
    String getString();
}
