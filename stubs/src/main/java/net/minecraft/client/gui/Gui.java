// Stand-in for Minecraft 1.21.10's net.minecraft.client.gui.Gui: only the members this mod calls;
// the overlay message is kept so that a start can print it.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Gui {
    @Nullable
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        // The animateColor flag is ignored here.
        this.overlayMessage = message;
    }

    /** Stand-in only: the message set last, or null. */
    @Nullable
    public Component getOverlayMessage() {
        return this.overlayMessage;
    }
}
