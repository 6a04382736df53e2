// Stand-in for the Paper API.
package org.bukkit.util;

public final class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }

    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }

    public double lengthSquared() { return dot(this); }

    public double length() { return Math.sqrt(lengthSquared()); }

    public double distance(Vector o) { return new Vector(x, y, z).subtract(o).length(); }
}
