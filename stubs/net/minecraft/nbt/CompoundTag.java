// Stand-in for Minecraft's CompoundTag: a named map of values (strings, ints, longs, nested tags).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keys keep insertion order here; Minecraft's CompoundTag uses a hash map, so its key order is not
 * guaranteed.
 */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    /** A missing or non-string key reads as "", as in the game. */
    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number value ? value.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number value ? value.longValue() : 0L;
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    public Object get(String key) {
        return values.get(key);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public String toString() {
        // Prints the Java map form, such as {id=zombie}; Minecraft prints SNBT, such as
        // {id:"zombie"}.
        return values.toString();
    }
}
