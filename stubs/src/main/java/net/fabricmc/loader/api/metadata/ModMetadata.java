// Stand-in for Fabric Loader's ModMetadata (not the real library): only what Bax uses.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
