// Stand-in for the Bukkit server API: the meta of a player head.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private String owner;

    /**
     * Returns nothing, where Bukkit's version returns whether the owner was set.
     */
    public void setOwningPlayer(OfflinePlayer player) {
        owner = player == null ? null : player.getUniqueId().toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (owner != null) {
            map.put("skull-owner", owner);
        }
        return map;
    }

    @Override
    public void restore(Map<?, ?> map) {
        super.restore(map);
        owner = (String) map.get("skull-owner");
    }
}
