// Stand-in for the Paper API.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public final class EntityTargetLivingEntityEvent extends Event {
    private final LivingEntity target;

    public EntityTargetLivingEntityEvent(LivingEntity target) { this.target = target; }

    public LivingEntity getTarget() { return target; }
}
