// Stand-in for Fabric Loader's ModInitializer (not the real library): the `main` entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
