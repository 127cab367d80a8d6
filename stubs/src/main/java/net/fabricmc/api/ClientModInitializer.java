// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: the "client" entrypoint the loader calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
