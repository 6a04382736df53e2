// Stand-in for the Paper API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    public enum DamageCause { ENTITY_ATTACK }

    private final Entity entity;
    private final DamageCause cause;

    public EntityDamageEvent(Entity entity, DamageCause cause) { this.entity = entity; this.cause = cause; }

    public final Entity getEntity() { return entity; }

    public final DamageCause getCause() { return cause; }
}
