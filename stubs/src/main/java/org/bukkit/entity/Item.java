// Stand-in for the Bukkit server API: a stack dropped in a world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public String toString() {
        return super.toString() + " " + stack;
    }
}
