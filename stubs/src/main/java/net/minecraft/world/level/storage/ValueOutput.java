// Stand-in for Minecraft's ValueOutput: writes an entity's saved data into a plain tree of maps.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

public class ValueOutput {
    private final Map<String, Object> tree;

    public ValueOutput() {
        this(new LinkedHashMap<>());
    }

    private ValueOutput(Map<String, Object> tree) {
        this.tree = tree;
    }

    public Map<String, Object> tree() {
        return tree;
    }

    public ValueOutput child(String key) {
        Map<String, Object> child = new LinkedHashMap<>();
        tree.put(key, child);
        return new ValueOutput(child);
    }

    public void putInt(String key, int value) {
        tree.put(key, value);
    }

    public void putFloat(String key, float value) {
        tree.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tree.put(key, value);
    }

    public void putString(String key, String value) {
        tree.put(key, value);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        // Encoding has no error check, whereas the game's output reports a failed encode and
        // leaves the key unset.
        tree.put(key, codec.encode(value));
    }
}
