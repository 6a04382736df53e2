/*
 * Checks a bare start and stop, and a short session with no ghost and no violations, by comparing
 * the whole printed output exactly.
 */
package dev.torlanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path dir;

    @Test
    void enablesToTheEndAndWritesItsFiles() throws Exception {
        // Exact equality means enabling prints one line and nothing else comes before "stopped".
        assertEquals("[INFO] GhostAntiCheat enabled.\nstopped\n", new Host(dir).run("stop"));
        assertTrue(Files.exists(dir.resolve("plugins/GhostAntiCheat/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/GhostAntiCheat/data.yml")));
    }

    @Test
    void readmeSessionPrintsEachOutcome() throws Exception {
        Host host = new Host(dir);
        // Bob's 2.5-block move and his hit on Alex come right after the joins, and no check may
        // print anything.
        assertEquals("""
                [INFO] GhostAntiCheat enabled.
                Alex joined
                [broadcast] multiplayer.player.joined(Alex)
                Bob joined
                [broadcast] multiplayer.player.joined(Bob)
                [Bob] commands.list.players(2, 20, Alex, Bob)
                Bob moved to 3 64 0.5 facing 0 0
                Bob hit Alex
                ping: 2/20 [Alex, Bob]
                stopped
                """, host.run("join Alex\njoin Bob\ncmd Bob /list\nmove Bob 3 64 0.5 ground\nattack Bob Alex\nping\nstop"));
    }
}
