// Stand-in for the Bukkit server API: what an entity wears.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet;

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet == null ? null : helmet.clone();
    }
}
