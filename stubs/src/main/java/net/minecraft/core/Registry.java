// Stand-in for Minecraft's Registry: values and their ids, both ways.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface Registry<T> {
    Identifier getKey(T value);

    void put(Identifier id, T value);

    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.put(id, value);
        return value;
    }
}
