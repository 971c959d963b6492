// Stand-in for Fabric Loader's EnvType (not the real library): only what Bax uses.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
