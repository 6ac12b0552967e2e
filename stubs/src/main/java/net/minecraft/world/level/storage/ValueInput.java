// Stand-in for Minecraft's ValueInput: reads an entity's saved data from the plain tree ValueOutput wrote.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;

public class ValueInput {
    private final Map<String, Object> tree;

    public ValueInput(Map<String, Object> tree) {
        this.tree = tree;
    }

    public int getIntOr(String key, int fallback) {
        return tree.get(key) instanceof Integer value ? value : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return tree.get(key) instanceof Float value ? value : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tree.get(key) instanceof Boolean value ? value : fallback;
    }

    public Optional<String> getString(String key) {
        return tree.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public ValueInput childOrEmpty(String key) {
        return new ValueInput(tree.get(key) instanceof Map<?, ?> child ? (Map<String, Object>) child : Map.of());
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Object value = tree.get(key);
        // A value the codec cannot decode throws here, whereas the game's input gives an empty
        // Optional.
        return value == null ? Optional.empty() : Optional.of(codec.decode(value));
    }
}
