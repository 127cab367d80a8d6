// Stand-in for NeoForge's net.neoforged.neoforge.client.settings.KeyConflictContext: only the members this mod uses.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext implements IKeyConflictContext {
    /** Active while no screen is open. */
    IN_GAME
}
