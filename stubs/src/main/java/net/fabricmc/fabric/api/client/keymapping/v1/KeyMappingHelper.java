// Stand-in for Fabric API's KeyMappingHelper: registered mappings are kept by the host.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        standin.Host.KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }
}
