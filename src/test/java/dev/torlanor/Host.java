/*
 * Wraps a standin.Console in a temporary directory, feeds it console lines, and collects
 * everything it prints into one buffer that each run drains. Static helpers write a config with
 * text replacements before a host starts, build runs of move lines, and assert on substrings of
 * the output.
 */
package dev.torlanor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Console;

/** Drives the stand-in server, with this plug-in loaded as the host loads it, by console lines. */
final class Host {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Console console;

    Host(Path dir) throws Exception {
        console = new Console(dir.toFile(), new PrintStream(out, true, UTF_8), Host.class.getClassLoader());
    }

    /** Runs the lines and returns what was printed since the last run. */
    String run(String lines) {
        lines.lines().forEach(console::run);
        String printed = out.toString(UTF_8);
        out.reset();
        return printed;
    }

    /** Writes the bundled config.yml, with each {old, new} pair replaced, where the plug-in reads it. */
    static Path config(Path dir, String... pairs) throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        String yml = Files.readString(Path.of("src/main/resources/config.yml"));
        // Every occurrence of each old text is replaced; an old text that is not found leaves the
        // file as it was without error, and an odd number of strings throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) yml = yml.replace(pairs[i], pairs[i + 1]);
        Path file = dir.resolve("plugins/GhostAntiCheat/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yml);
        // Returning dir lets the result go straight into new Host(...).
        return dir;
    }

    /** n moves of a player from (x, y) along z=0.5, each by (dx, dy). */
    static String moves(String who, double x, double y, double dx, double dy, int n, String ground) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // i starts at 1, so moves("Alex", 0.5, 64, 0, 0.5, 4, "") writes y 64.5, 65, 65.5 and
            // 66; an empty ground leaves a trailing space.
            s.append("move ").append(who).append(' ').append(x + i * dx).append(' ').append(y + i * dy)
                    .append(" 0.5 ").append(ground).append('\n');
        }
        return s.toString();
    }

    static void has(String out, String... parts) {
        // Each part is a plain substring check, and a failure message carries the whole output.
        for (String p : parts) assertTrue(out.contains(p), "missing \"" + p + "\" in:\n" + out);
    }

    static void hasNot(String out, String... parts) {
        for (String p : parts) assertFalse(out.contains(p), "unexpected \"" + p + "\" in:\n" + out);
    }
}
