// Stand-in for Fabric Loader's @Environment (not the real library): only what Bax uses.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
