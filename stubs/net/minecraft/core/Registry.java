// Stand-in for Minecraft's Registry: values by their ResourceLocation and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    /**
     * A repeated key overwrites the earlier entry here; Minecraft's registry throws on a
     * duplicate.
     */
    public void register(ResourceLocation key, T value) {
        values.put(key, value);
        keys.put(value, key);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public T get(ResourceLocation key) {
        return values.get(key);
    }

    public Set<ResourceLocation> keySet() {
        return values.keySet();
    }
}
