// Stand-in for the Bukkit server API: an armor stand and what it wears.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean visible = true;
    private boolean gravity = true;
    private boolean small;
    private boolean marker;
    private boolean invulnerable;
    private boolean silent;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public String toString() {
        return super.toString() + (visible ? "" : " invisible") + (gravity ? "" : " floating") + (small ? " small" : "")
                + (marker ? " marker" : "") + (invulnerable ? " invulnerable" : "") + (silent ? " silent" : "")
                + " wearing " + equipment.getHelmet();
    }
}
