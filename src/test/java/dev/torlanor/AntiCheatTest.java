/*
 * Tests each anti-cheat check by script: a test writes a config, joins players, feeds them moves,
 * attacks, breaks and effects, and asserts which fail lines, set-backs and cancelled actions
 * appear. Most runs pair a flagged player with others who hold an exemption, so one output shows
 * both sides of a rule.
 */
package dev.torlanor;

import static dev.torlanor.Host.has;
import static dev.torlanor.Host.hasNot;
import static dev.torlanor.Host.moves;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AntiCheatTest {

    @TempDir
    Path dir;

    /** Alex and Bob (alerts) join, then the lines run; "wait 60" ends the join grace. */
    private String play(String lines, String... config) throws Exception {
        return new Host(Host.config(dir, config)).run("join Alex\njoin Bob\nperm Bob torlanor.alerts\n" + lines);
    }

    /**
     * A zombie at z 6, far enough from the spawn at z 0.5 that a hit fails Reach.
     */
    private static final String FAR = "spawn zombie Z 0.5 64 6\n";

    @Test
    void flyIsFlaggedAndSetBack() throws Exception {
        // Alex climbs 0.5 per move from 64 to 66, then drifts 0.1 along x eight times at 66
        // without ground; Bob climbs 0.1 per move, 18 times, to 65.8.
        String out = play("wait 60\n" + moves("Alex", 0.5, 64, 0, 0.5, 4, "") + moves("Alex", 0.5, 66, 0.1, 0, 8, "")
                + moves("Bob", 0.5, 64, 0, 0.1, 18, ""));
        has(out, "Alex failed Fly (hovering", "VL 1\nAlex teleported to 0.5 64 0.5", "Bob failed Fly (rising");
    }

    @Test
    void noFallIsFlaggedAndSetBack() throws Exception {
        // Alex claims ground on four 0.5 drops starting at 80 and is set back to where the fall
        // began.
        has(play("wait 60\nteleport Alex 0.5 80 0.5\nwait 31\n" + moves("Alex", 0.5, 80, 0, -0.5, 4, "ground")),
                "Alex failed NoFall", "VL 1\nAlex teleported to 0.5 80 0.5");
    }

    @Test
    void stepIsFlaggedUnlessJumpBoostAllowsIt() throws Exception {
        // A single move from 64 to 65 is a whole-block step; jump boost 4 lets Bob make it.
        String out = play("wait 60\nmove Alex 0.5 65 0.5\neffect Bob jump_boost 4\nmove Bob 0.5 65 0.5");
        has(out, "Alex failed Step (dy=1.00)", "VL 1\nAlex teleported to 0.5 64 0.5");
        hasNot(out, "Bob failed");
    }

    @Test
    void speedIsFlaggedUnlessSpeedEffectOrIce() throws Exception {
        // Each move covers 0.5 along x on ground; Bob's speed effect and Carl's start on the ice
        // at 0 63 0 raise their allowance, so only Alex fails.
        String out = play("join Carl\nwait 60\n" + moves("Alex", 0.5, 64, 0.5, 0, 3, "ground")
                + "effect Bob speed 1\n" + moves("Bob", 0.5, 64, 0.5, 0, 3, "ground")
                + "block 0 63 0 ICE\nmove Carl 0.5 64 0.6 ground\n" + moves("Carl", 0.5, 64, 0.5, 0, 3, "ground"));
        has(out, "Alex failed Speed (0.50 > 0.42 b/t)", "VL 1\nAlex teleported to 1.5 64 0.5");
        hasNot(out, "Bob failed", "Carl failed");
    }

    @Test
    void reachCancelsFarHits() throws Exception {
        has(play(FAR + "spawn zombie Y 0.5 64 3\nattack Alex Z\nattack Alex Y"),
                "Alex failed Reach (5.20 > 3.90)", "Alex's hit on Z cancelled\nAlex hit Y");
    }

    @Test
    void killAuraCancelsHitsOffViewOrOnASecondTarget() throws Exception {
        // Alex faces +z at spawn, so B at z -2.5 is behind him; X, hit right after Y, is a second
        // target.
        has(play("spawn zombie B 0.5 64 -2.5\nspawn zombie Y 0.5 64 2.5\nspawn zombie X 1.5 64 2.5\n"
                        + "attack Alex B\nattack Alex Y\nattack Alex X"),
                "Alex failed KillAura (angle", "hit on B cancelled\nAlex hit Y",
                "Alex failed KillAura (multi-target)", "hit on X cancelled");
    }

    @Test
    void autoClickCancelsPastMaxCps() throws Exception {
        // All 23 attacks fall in one second; 22 land and the 23rd is cancelled.
        String out = play("spawn zombie Y 0.5 64 2.5\n" + "attack Alex Y\n".repeat(23));
        has(out, "Alex failed AutoClick (23 attacks/s)", "Alex's hit on Y cancelled");
        // Splitting counts the matches because every printed line ends in a newline, so some text
        // always follows the last match.
        assertEquals(22, out.split("Alex hit Y").length - 1);
    }

    @Test
    void nukerCancelsFarOrFastBreaks() throws Exception {
        StringBuilder near = new StringBuilder();
        // x cycles -1, 0, 1 while z climbs from -1, so all eleven breaks stay near the spawn, with
        // i 10 at 0 63 2.
        for (int i = 0; i < 11; i++) near.append("break Alex ").append(i % 3 - 1).append(" 63 ").append(i / 3 - 1).append('\n');
        has(play("break Alex 20 63 0\nplace Alex 20 64 0 STONE\n" + near),
                "Alex failed Nuker (block out of reach)", "Alex's break cancelled at 20 63 0",
                "Alex failed Reach (placed out of reach)", "Alex failed Nuker (11 blocks/s)");
    }

    @Test
    void alertsReachStaffAndPunishmentRunsAtPunishVl() throws Exception {
        // punish-vl falls from 20 to 2, so the second Reach fail kicks Alex; Bob turns alerts off
        // in between, which leaves him exactly one alert line.
        String out = play("perm Bob torlanor.admin\n" + FAR + "attack Alex Z\ncmd Bob /torlanor alerts\nattack Alex Z",
                "punish-vl: 20", "punish-vl: 2");
        has(out, "[Bob] [SG] Alex failed Reach", "[INFO] Alex failed Reach",
                "[broadcast] multiplayer.player.left(Alex)\nAlex was kicked: Unfair advantage detected (Reach)");
        assertEquals(1, out.split("\\[Bob] \\[SG]").length - 1);
        hasNot(new Host(Host.config(dir.resolve("quiet"), "alert-console: true", "alert-console: false"))
                .run("join Alex\n" + FAR + "attack Alex Z"), "[INFO] Alex failed");
    }

    @Test
    void violationLevelsDecayEachMinute() throws Exception {
        // One fail shows as 1.0, so three give 3.0 before the 1200-tick wait, which is expected to
        // leave 1.0.
        has(play(FAR + "attack Alex Z\n".repeat(3) + "wait 1200\ntorlanor vl Alex"), "Violations of Alex: Reach 1.0");
    }

    @Test
    void bypassListedAndSpectatorsAreNotChecked() throws Exception {
        // Bob holds the bypass permission, Carl is listed and Dan is a spectator, so none of their
        // far hits may fail.
        hasNot(play("join Carl\njoin Dan\nperm Bob torlanor.bypass\ngamemode Dan spectator\n" + FAR
                + "attack Bob Z\nattack Carl Z\nattack Dan Z", "players: []", "players: [Carl]"), "failed");
    }

    @Test
    void exemptMovesAreNotJudged() throws Exception {
        // Each one-block rise would count as a Step if not for creative mode, levitation, water, a
        // ladder or a slime bounce.
        hasNot(play("join Carl\njoin Dan\njoin Eve\nwait 60\ngamemode Alex creative\neffect Bob levitation 0\n"
                + "block 3 65 0 WATER\nblock -3 65 0 LADDER\nblock 6 63 0 SLIME_BLOCK\n"
                + "move Alex 0.5 65 0.5\nmove Bob 0.5 65 0.5\nmove Carl 3.5 65 0.5\nmove Dan -2.5 65 0.5\n"
                + "move Eve 6.5 64 0.5 ground\nmove Eve 6.5 65 0.5"), "failed");
    }

    @Test
    void boatUnderThePlayerStopsFly() throws Exception {
        // The same climb that fails Fly above, now with a boat beneath the hover.
        hasNot(play("spawn boat B 0.5 65.5 0.5\nwait 60\n" + moves("Alex", 0.5, 64, 0, 0.5, 4, "")
                + moves("Alex", 0.5, 66, 0.1, 0, 8, "")), "failed");
    }

    @Test
    void graceAfterJoinTeleportRespawnVelocityAndDamage() throws Exception {
        // Each rise follows an event that gives grace: a teleport, a respawn, a velocity push,
        // damage taken, or a join without the 60-tick wait.
        hasNot(play("join Carl\njoin Dan\nwait 60\nteleport Alex 0.5 64 0.5\nmove Alex 0.5 65 0.5\n"
                + "die Bob\nrespawn Bob\nmove Bob 0.5 65 0.5\nvelocity Carl 0 1 0\nmove Carl 0.5 65 0.5\n"
                + "attack Alex Dan\nmove Dan 0.5 65 0.5\njoin Eve\nmove Eve 0.5 65 0.5"), "failed");
    }

    @Test
    void switchesTurnChecksOff() throws Exception {
        has(play(FAR + "attack Alex Z", "anticheat:\n  enabled: true", "anticheat:\n  enabled: false"), "Alex hit Z");
        has(new Host(Host.config(dir.resolve("b"), "reach:\n      enabled: true", "reach:\n      enabled: false"))
                .run("join Alex\n" + FAR + "attack Alex Z"), "Alex hit Z");
    }
}
