// Stand-in for the Paper API.
package org.bukkit;

import java.util.Set;

public final class Tag {
    public static final Tag CLIMBABLE = new Tag(Set.of(Material.LADDER, Material.VINE, Material.SCAFFOLDING));
    /**
     * Paper's BEDS tags every bed colour.
     */
    public static final Tag BEDS = new Tag(Set.of(Material.RED_BED));

    private final Set<Material> values;

    private Tag(Set<Material> values) { this.values = values; }

    public boolean isTagged(Material m) { return values.contains(m); }
}
