// Stand-in for the Paper API.
package com.destroystokyo.paper.event.server;

import java.util.List;
import java.util.UUID;
import org.bukkit.event.Event;

public final class PaperServerListPingEvent extends Event {
    public record ListedPlayerInfo(String name, UUID id) {}

    private int numPlayers;
    private final List<ListedPlayerInfo> listed;

    public PaperServerListPingEvent(int numPlayers, List<ListedPlayerInfo> listed) { this.numPlayers = numPlayers; this.listed = listed; }

    public int getNumPlayers() { return numPlayers; }

    public void setNumPlayers(int numPlayers) { this.numPlayers = numPlayers; }

    public List<ListedPlayerInfo> getListedPlayers() { return listed; }
}
