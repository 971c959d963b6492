// Stand-in for Fabric Loader's ModContainer (not the real library): only what Bax uses.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
