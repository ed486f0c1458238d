// Stand-in for Minecraft's DefaultedRegistry, kept in a plain map.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class DefaultedRegistry<T> implements Registry<T> {
    private final Identifier defaultKey;
    private final Map<T, Identifier> keys = new HashMap<>();

    public DefaultedRegistry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    @Override
    public Identifier getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }

    @Override
    public void put(Identifier id, T value) {
        // Duplicates just overwrite here; Minecraft's registry rejects duplicate registrations.
        keys.put(value, id);
    }
}
