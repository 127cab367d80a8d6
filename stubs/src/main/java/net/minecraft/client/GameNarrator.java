// Stand-in for Minecraft 1.21.10's net.minecraft.client.GameNarrator: no speech; the messages are
// recorded so that a start can print them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GameNarrator {
    private final List<Component> messages = new ArrayList<>();

    public void saySystemNow(Component message) {
        this.messages.add(message);
    }

    /** Stand-in only: every message narrated so far, in order. */
    public List<Component> getMessages() {
        return Collections.unmodifiableList(this.messages);
    }
}
