/*
 * Drives AdminCommand through Host scripts, where plain lines run as the console and "cmd" lines
 * run as a player, then checks pieces of the printed output for reload, the alerts toggle,
 * violation listing, usage and tab completion.
 */
package dev.torlanor;

import static dev.torlanor.Host.has;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminCommandTest {

    @TempDir
    Path dir;

    @Test
    void reloadAppliesTheNewAllowlist() throws Exception {
        Host host = new Host(dir);
        has(host.run("join Alex\ncmd Alex /zxm on"), "[Alex] Unknown command");
        // Rewrites the config in the directory the running host already loaded, so the next /zxm
        // only works if reload re-reads it.
        Host.config(dir, "players: []", "players: [Alex]");
        has(host.run("torlanor reload\ncmd Alex /zxm on"),
                "[console] [GhostAntiCheat] Config reloaded.", "[Alex actionbar] Ghost mode ON");
    }

    @Test
    void alertsToggleForPlayersOnly() throws Exception {
        // Bob's first toggle prints "off", so holding torlanor.admin leaves alerts on at the
        // start; the bare console line is refused.
        has(new Host(dir).run("join Bob\nperm Bob torlanor.admin\ncmd Bob /torlanor alerts\ncmd Bob /torlanor alerts\ntorlanor alerts"),
                "[Bob] [GhostAntiCheat] Alerts off.\n[Bob] [GhostAntiCheat] Alerts on.",
                "[console] [GhostAntiCheat] Alerts are for players only.");
    }

    @Test
    void vlListsEachCheckOrSaysWhatIsWrong() throws Exception {
        // The lower-case "alex" still finds Alex, and one Reach fail on the far zombie shows as
        // 1.0.
        has(new Host(dir).run("join Alex\ntorlanor vl Alex\ntorlanor vl\ntorlanor vl Nobody\n"
                        + "spawn zombie Z 0.5 64 6\nattack Alex Z\ntorlanor vl alex"),
                "Alex has no violations.", "Usage: /torlanor vl <player>", "No online player named Nobody.",
                "Violations of Alex: Reach 1.0");
    }

    @Test
    void usageAndPermission() throws Exception {
        // Bob lacks torlanor.admin, so the host refuses him and onCommand never runs.
        has(new Host(dir).run("torlanor\ntorlanor what\njoin Bob\ncmd Bob /torlanor reload"),
                "[console] [GhostAntiCheat] Usage: /torlanor <reload|alerts|vl <player>>\n[console] [GhostAntiCheat] Usage",
                "[Bob] You do not have permission");
    }

    @Test
    void tabCompletesSubcommandsAndPlayers() throws Exception {
        has(new Host(dir).run("join Alex\njoin Bob\nperm Bob torlanor.admin\ntab Bob /torlanor \ntab Bob /torlanor a\ntab Bob /torlanor vl b"),
                "[Bob tab] reload, alerts, vl\n[Bob tab] alerts\n[Bob tab] Bob\n");
    }
}
