// Stand-in for Minecraft 1.21.10's net.minecraft.ChatFormatting: only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    GOLD("GOLD");

    private final String name;

    ChatFormatting(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name.toLowerCase(java.util.Locale.ROOT);
    }
}
