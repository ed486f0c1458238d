// Stand-in for Fabric Loader's FabricLoader; the launcher (standin.Host) is the instance.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return standin.Host.current();
    }

    Path getConfigDir();
}
