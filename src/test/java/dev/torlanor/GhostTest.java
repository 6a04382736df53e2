/*
 * Checks ghost mode, which listed players switch with /zxm. A ghost is hidden from other players
 * and from join, quit, death and advancement broadcasts, from /list and from the server ping,
 * cannot chat, and cannot be targeted by mobs or commands. The mode survives rejoins and restarts.
 * Each Host here stays alive across its runs, so state carries from one assertion to the next.
 */
package dev.torlanor;

import static dev.torlanor.Host.has;
import static dev.torlanor.Host.hasNot;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GhostTest {

    @TempDir
    Path dir;

    /** Alex and Carl are listed; Alex and Bob are online. */
    private Host host() throws Exception {
        // Only the players list is edited, so Bob is online but unlisted and may not use /zxm.
        Host host = new Host(Host.config(dir, "players: []", "players: [Alex, Carl]"));
        host.run("join Alex\njoin Bob");
        return host;
    }

    private Host ghosted() throws Exception {
        Host host = host();
        host.run("cmd Alex /zxm on");
        return host;
    }

    @Test
    void onHidesTheGhostOnlyForListedPlayers() throws Exception {
        Host host = host();
        has(host.run("cmd Alex /zxm on\nsee Alex\ncmd Alex /zxm on"), "[broadcast] multiplayer.player.left(Alex)",
                "Bob can no longer see Alex", "Bob is sent Alex's equipment: HEAD=AIR CHEST=AIR LEGS=AIR FEET=AIR HAND=AIR OFF_HAND=AIR",
                "[Alex actionbar] Ghost mode ON", "invisible=true collidable=false", "[Alex actionbar] Ghost mode is already on");
        // Unlisted Bob and the console both get "Unknown command", and only Alex sees zxm in tab
        // completion, so the command is hidden rather than refused.
        has(host.run("cmd Bob /zxm on\nzxm on\ntab Bob /\ntab Alex /"),
                "[Bob] Unknown command", "[console] Unknown command", "[Bob tab] list\n[Alex tab] list, zxm");
    }

    @Test
    void offShowsTheGhostAgain() throws Exception {
        has(ghosted().run("cmd Alex /zxm off\nsee Alex\ncmd Alex /zxm off"),
                "Bob can see Alex again\n[broadcast] multiplayer.player.joined(Alex)\n[Alex actionbar] Ghost mode OFF",
                "invisible=false collidable=true", "[Alex actionbar] Ghost mode is already off");
    }

    @Test
    void staysGhostAcrossJoinsAndRestarts() throws Exception {
        // The stop ends this host; a new Host on the same directory then reads the saved state,
        // and Alex must still be invisible, with no join line.
        String out = ghosted().run("join Carl\nsee Carl\nquit Alex\njoin Alex\nsee Bob\nstop");
        has(out, "Carl sees [Bob]", "Bob sees [Carl]");
        hasNot(out, "(Alex)");
        out = new Host(dir).run("join Alex\njoin Bob\nsee Bob\nsee Alex");
        has(out, "Bob sees []", "invisible=true");
        hasNot(out, "(Alex)");
    }

    @Test
    void deathAndAdvancementLinesAreHidden() throws Exception {
        String out = ghosted().run("die Alex\nadvance Alex\ndie Bob");
        hasNot(out, "(Alex");
        has(out, "[broadcast] death.attack.generic(Bob)");
    }

    @Test
    void chatIsBlocked() throws Exception {
        String out = ghosted().run("chat Alex hi\nchat Bob yo");
        has(out, "[Alex actionbar] Chat blocked while ghosted", "[broadcast] <Bob> yo");
        hasNot(out, "<Alex>");
    }

    @Test
    void mobsIgnoreTheGhost() throws Exception {
        has(ghosted().run("spawn zombie Z 3 64 3\ntarget Z Alex\ntarget Z Bob"), "Z ignores Alex\nZ targets Bob");
    }

    @Test
    void pingLeavesTheGhostOut() throws Exception {
        // The ping counts only Bob, which gives 1 of 20.
        has(ghosted().run("ping"), "ping: 1/20 [Bob]");
    }

    @Test
    void listLeavesTheGhostOutForOthers() throws Exception {
        has(ghosted().run("cmd Bob /list\ncmd Bob /minecraft:list\ncmd Alex /list"),
                "[Bob] commands.list.players(1, 20, Bob)\n[Bob] commands.list.players(1, 20, Bob)\n"
                        + "[Alex] commands.list.players(2, 20, Alex, Bob)");
    }

    @Test
    void targetingCommandsCannotNameTheGhost() throws Exception {
        Host host = host();
        // Before Alex is a ghost, the host has no tp and the line falls through; once he is,
        // naming him in any case gives argument.player.unknown, while Carl still falls through.
        has(host.run("cmd Bob /tp Alex"), "[Bob] Unknown command");
        has(host.run("cmd Alex /zxm on\njoin Carl\ncmd Bob /tp ALEX\ncmd Bob /tp Carl"),
                "[Bob] argument.player.unknown\n[Bob] Unknown command");
    }

    @Test
    void taskHidesTheGhostAgain() throws Exception {
        Host host = host();
        // Ghosts see each other and Bob; Carl leaving ghost mode does not hide Alex from him at
        // once.
        has(host.run("join Carl\nwait 20\ncmd Carl /zxm on\ncmd Alex /zxm on\nsee Alex\ncmd Carl /zxm off\nsee Carl"),
                "Alex sees [Bob, Carl]", "Carl sees [Alex, Bob]");
        // After 10 more ticks, Alex is hidden from Carl again without any command.
        has(host.run("wait 10\nsee Carl"), "Carl can no longer see Alex", "Carl sees [Bob]");
    }
}
