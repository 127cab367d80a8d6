// Stand-in for Minecraft 1.21.10's net.minecraft.ChatFormatting: only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    GOLD("GOLD", '6');

    private final String name;
    private final char code;

    ChatFormatting(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return this.name.toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "\u00a7" + this.code;
    }
}
