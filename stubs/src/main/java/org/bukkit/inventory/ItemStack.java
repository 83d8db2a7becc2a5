// Stand-in for the Bukkit server API: a stack of one item type, with its meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Any stored meta counts here, even one with nothing set, where Bukkit reports false for an
     * empty meta.
     */
    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta, of the kind the type takes; null for air. Changes count once setItemMeta stores them. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        if (meta != null) {
            return meta.clone();
        }
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case FIREWORK_ROCKET -> new FireworkMeta();
            default -> new ItemMeta();
        };
    }

    /**
     * Stores any meta and always returns true, where Bukkit returns false for a meta that does not
     * suit the item's type.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** Same type and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null) {
            map.put("meta", meta.serialize());
        }
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.getOrDefault("amount", 1)).intValue());
        if (map.get("meta") instanceof Map<?, ?> meta) {
            ItemMeta restored = item.getItemMeta();
            restored.restore(meta);
            item.setItemMeta(restored);
        }
        return item;
    }

    @Override
    public String toString() {
        return amount + "x " + type + (meta == null ? "" : " " + meta);
    }
}
