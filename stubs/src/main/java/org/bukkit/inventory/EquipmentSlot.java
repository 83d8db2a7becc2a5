// Stand-in for the Bukkit server API: the hand an action is made with.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
