// Stand-in for the Paper API.
package org.bukkit.util;

public final class BoundingBox {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }
    public double getWidthX() { return maxX - minX; }
    public double getWidthZ() { return maxZ - minZ; }
    public double getHeight() { return maxY - minY; }

    public Vector getCenter() { return new Vector((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    public BoundingBox clone() { return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ); }

    public BoundingBox shift(double x, double y, double z) {
        minX += x; maxX += x; minY += y; maxY += y; minZ += z; maxZ += z;
        return this;
    }

    /**
     * A negative amount larger than half the box's size leaves min above max here, while Bukkit
     * limits such shrinking so min never passes max.
     */
    public BoundingBox expand(double x, double y, double z) {
        minX -= x; maxX += x; minY -= y; maxY += y; minZ -= z; maxZ += z;
        return this;
    }

    // Touching faces do not overlap.
    public boolean overlaps(BoundingBox o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}
