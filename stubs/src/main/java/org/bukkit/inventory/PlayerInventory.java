// Stand-in for the Bukkit server API: a player's 36 slots, the first being the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    /**
     * Every type stacks to 64 here. Bukkit fills a stack only up to that type's own maximum, such
     * as 1 for a tool.
     */
    private static final int MAX_STACK = 64;
    private final ItemStack[] slots = new ItemStack[36];

    /** The live stack in the hand, or air when it is empty. */
    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    /** Fills matching stacks first, then empty slots; returns, by argument index, what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack rest = items[index].clone();
            for (int slot = 0; slot < slots.length && rest.getAmount() > 0; slot++) {
                if (slots[slot] != null && slots[slot].isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), MAX_STACK - slots[slot].getAmount());
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < slots.length && rest.getAmount() > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = rest.clone();
                    slots[slot].setAmount(Math.min(rest.getAmount(), MAX_STACK));
                    rest.setAmount(rest.getAmount() - slots[slot].getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                left.put(index, rest);
            }
        }
        return left;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }
}
