// Stand-in for the Paper API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Paper's BlockPlaceEvent is a BlockEvent, not a PlayerEvent.
 */
public final class BlockPlaceEvent extends PlayerEvent {
    private final Block block;

    public BlockPlaceEvent(Block block, Player player) { super(player, null); this.block = block; }

    public Block getBlockPlaced() { return block; }
}
