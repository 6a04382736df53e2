// Stand-in for the Paper API.
package org.bukkit.util;

import java.util.List;

public record VoxelShape(List<BoundingBox> boxes) {
    public boolean overlaps(BoundingBox box) { return boxes.stream().anyMatch(box::overlaps); }
}
