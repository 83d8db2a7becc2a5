package fr.welsatec.bountyboard.api.events;

import fr.welsatec.bountyboard.utils.ItemUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Cancellable event fired when a board is placed for a bounty or a poster adds to one; a listener
 * may veto it with setCancelled. The board location is null while the bounty has no board.
 */
public class BountyPlacedEvent extends Event implements Cancellable {
    /**
     * getHandlers and the static getHandlerList must both return this one list for Bukkit to
     * dispatch the event.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID poster;
    private final UUID target;
    private final List<ItemStack> reward;
    private final Location boardLocation;
    /**
     * Starts false. A listener setting it true vetoes the board or the contribution; the tests
     * show the block stays air and the bounty stays PENDING.
     */
    private boolean cancelled;

    public BountyPlacedEvent(UUID poster, UUID target, List<ItemStack> reward, Location boardLocation) {
        this.poster = poster;
        this.target = target;
        // Copied once here, without null or air stacks, so later changes to the caller's list or
        // stacks do not reach the event.
        this.reward = ItemUtils.cloneNonAir(reward);
        this.boardLocation = boardLocation;
    }

    public UUID getPoster() {
        return poster;
    }

    public UUID getTarget() {
        return target;
    }

    /**
     * Copies on each read, so listeners cannot alter the items of the bounty.
     */
    public List<ItemStack> getReward() {
        return Collections.unmodifiableList(ItemUtils.cloneNonAir(reward));
    }

    public Location getBoardLocation() {
        return boardLocation;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
