// Stand-in for Fabric API's net.fabricmc.fabric.api.util.TriState: only the members this mod uses.
package net.fabricmc.fabric.api.util;

public enum TriState {
    /**
     * No TRUE constant, unlike Fabric API.
     */
    FALSE,
    /** Neither true nor false: the default of whoever reads it applies. */
    DEFAULT
}
