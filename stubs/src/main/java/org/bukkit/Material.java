// Stand-in for the Paper API.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), DIRT(true), ICE(true), PACKED_ICE(true), BLUE_ICE(true), FROSTED_ICE(true),
    SOUL_SAND(true), SOUL_SOIL(true), SLIME_BLOCK(true), HONEY_BLOCK(true), RED_BED(true),
    WATER(false), LAVA(false), BUBBLE_COLUMN(false), LADDER(false), VINE(false), COBWEB(false),
    SWEET_BERRY_BUSH(false), POWDER_SNOW(false), SCAFFOLDING(false);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }

    public boolean isAir() { return this == AIR; }
}
