// Stand-in for Minecraft 1.21.10's net.minecraft.client.multiplayer.ClientLevel: the client's level, with
// nothing beyond what the stand-in Level holds.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
    }
}
