// Stand-in for Fabric Loader's net.fabricmc.api.EnvType: only the members this mod uses.
package net.fabricmc.api;

public enum EnvType {
    /**
     * No SERVER constant, unlike Fabric Loader.
     */
    CLIENT
}
