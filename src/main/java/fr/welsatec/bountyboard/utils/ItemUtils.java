package fr.welsatec.bountyboard.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Static helpers for reward stacks.
 */
public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * A stack can be a reward when it is not null, not air, and holds at least one item.
     */
    public static boolean isUsable(ItemStack item) {
        // A stack with amount 0 or below counts as empty even when its type is not air.
        return item != null && !item.getType().isAir() && item.getAmount() > 0;
    }

    public static int countItems(List<ItemStack> items) {
        // Only usable stacks add their amount, and an empty list gives 0. For example, 3 DIAMOND,
        // an air stack and 2 GOLD_INGOT give 5.
        return items.stream().filter(ItemUtils::isUsable).mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * One line such as "3x DIAMOND, 1x GOLD_INGOT".
     */
    public static String describe(List<ItemStack> items) {
        // Gives an empty string when no stack is usable.
        return items.stream()
                .filter(ItemUtils::isUsable)
                .map(item -> item.getAmount() + "x " + item.getType().name())
                .collect(Collectors.joining(", "));
    }

    /**
     * Gives copies of the stacks; what does not fit in the inventory is dropped at the player's
     * feet.
     */
    public static void giveOrDrop(Player player, List<ItemStack> items) {
        // Works on clones, so the inventory never holds the caller's stack objects. addItem
        // returns the stacks that did not fit, and only those are dropped.
        for (ItemStack left : player.getInventory().addItem(cloneNonAir(items).toArray(new ItemStack[0])).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    public static List<ItemStack> cloneNonAir(List<ItemStack> items) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack item : items) {
            // Unlike isUsable, this keeps zero-amount stacks and drops only null and air. The
            // result is always a new mutable list.
            if (item != null && !item.getType().isAir()) {
                copy.add(item.clone());
            }
        }
        return copy;
    }
}
