// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist: only the members this mod uses.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
