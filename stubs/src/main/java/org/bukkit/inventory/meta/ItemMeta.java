// Stand-in for the Bukkit server API: an item's name, lore and plug-in data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, where Bukkit's ItemMeta is an interface whose instances come from the server's
 * item factory.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore == null ? null : List.copyOf(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!data.isEmpty()) {
            map.put("data", data.serialize());
        }
        return map;
    }

    /** Reads back what serialize wrote. */
    public void restore(Map<?, ?> map) {
        // Bukkit's ItemMeta has no such method; there, meta is rebuilt through configuration
        // deserialization instead.
        displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> lines) {
            lore = lines.stream().map(String::valueOf).toList();
        }
        if (map.get("data") instanceof Map<?, ?> values) {
            data.restore(values);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && serialize().equals(((ItemMeta) other).serialize());
    }

    @Override
    public int hashCode() {
        return Objects.hash(serialize());
    }

    @Override
    public String toString() {
        return serialize().toString();
    }
}
