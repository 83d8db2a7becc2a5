// Stand-in for the Bukkit server API: plug-in data kept on an item or entity, by key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    /**
     * The type argument is ignored here, where Bukkit converts the value through it.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    /**
     * A stored value of another type gives null here, where Bukkit throws
     * IllegalArgumentException.
     */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        return type.cast(values.get(key));
    }

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return get(key, type) != null;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /** Keys as namespace:key; values of the three data types. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.toString(), value));
        return map;
    }

    public void restore(Map<?, ?> map) {
        map.forEach((key, value) -> {
            String[] parts = String.valueOf(key).split(":", 2);
            values.put(new NamespacedKey(parts[0], parts[1]), value);
        });
    }
}
