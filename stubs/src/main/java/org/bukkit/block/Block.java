// Stand-in for the Paper API.
package org.bukkit.block;

import java.util.List;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

public final class Block {
    private final World world;
    private final int x, y, z;
    private Material type;
    private boolean waterlogged;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.type = type;
    }

    public void set(Material type, boolean waterlogged) { this.type = type; this.waterlogged = waterlogged; }

    public Material getType() { return type; }

    public boolean isLiquid() { return type == Material.WATER || type == Material.LAVA; }

    /**
     * Any block type yields Waterlogged data here, unlike Paper, where only waterloggable blocks
     * do.
     */
    public BlockData getBlockData() { return (Waterlogged) () -> waterlogged; }

    // Solid blocks are full cubes, in the block's own coordinates.
    public VoxelShape getCollisionShape() {
        // Paper gives slabs, stairs and fences other shapes.
        return new VoxelShape(type.isSolid() ? List.of(new BoundingBox(0, 0, 0, 1, 1, 1)) : List.of());
    }

    public Location getLocation() { return new Location(world, x, y, z); }
}
