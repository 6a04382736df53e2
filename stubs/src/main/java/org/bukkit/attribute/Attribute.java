// Stand-in for the Paper API.
package org.bukkit.attribute;

public enum Attribute {
    ENTITY_INTERACTION_RANGE(3.0), BLOCK_INTERACTION_RANGE(4.5);

    public final double base;

    Attribute(double base) { this.base = base; }
}
