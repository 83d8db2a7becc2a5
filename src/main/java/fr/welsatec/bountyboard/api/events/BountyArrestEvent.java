/*
 * Carries an arrest of target by arrester, with the token behind it, through Bukkit's event
 * system. A listener may cancel it, and cancelled starts false. The other fields are fixed at
 * construction.
 */
package fr.welsatec.bountyboard.api.events;

import fr.welsatec.bountyboard.api.models.BountyToken;

import java.util.UUID;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BountyArrestEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID arrester;
    private final UUID target;
    private final BountyToken arrestToken;
    private boolean cancelled;

    public BountyArrestEvent(UUID arrester, UUID target, BountyToken arrestToken) {
        this.arrester = arrester;
        this.target = target;
        this.arrestToken = arrestToken;
    }

    public UUID getArrester() {
        return arrester;
    }

    public UUID getTarget() {
        return target;
    }

    public BountyToken getArrestToken() {
        return arrestToken;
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

    /**
     * Bukkit calls this static method by reflection when it registers listeners, so it must return
     * the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
