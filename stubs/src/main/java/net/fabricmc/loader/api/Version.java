// Stand-in for Fabric Loader's Version (not the real library): only what Bax uses.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
