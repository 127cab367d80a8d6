// Stand-in for NeoForge's net.neoforged.neoforge.client.settings.IKeyConflictContext: the context a key
// mapping is active in (no member of it is called by this mod).
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
}
