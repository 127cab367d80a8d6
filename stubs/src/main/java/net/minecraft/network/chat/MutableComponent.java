// Stand-in for Minecraft 1.21.10's net.minecraft.network.chat.MutableComponent: only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.style.add(format);
        return this;
    }

    @Override
    public String getString() {
        return this.key;
    }

    @Override
    public String toString() {
        String contents = "translation{key='" + this.key + "', args=" + Arrays.toString(this.args) + "}";
        return this.style.isEmpty() ? contents : contents + this.style.stream().map(ChatFormatting::getName).toList();
    }
}
