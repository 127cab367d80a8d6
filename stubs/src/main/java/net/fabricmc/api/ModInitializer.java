// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the "main" entrypoint the loader calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
