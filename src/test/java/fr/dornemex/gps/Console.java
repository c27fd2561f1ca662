package fr.dornemex.gps;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;

/** Drives the stand-in server as its console does; returns what it prints, colour codes taken out. */
class Console {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final Server server;
    /** What the server printed while enabling the plug-in. */
    final String enabled;

    Console(Path dir) throws Exception {
        server = new Server(dir.toFile(), new PrintStream(printed, true, UTF_8));
        server.enable();
        // printed has collected output since construction, so the first type() returns what
        // enable() printed.
        enabled = type();
    }

    /** Writes the bundled config.yml into the data folder with each (from, to) pair replaced. */
    static void config(Path dir, String... replacements) throws IOException {
        String text = new String(Console.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        // Arguments pair up as from, to. An odd count throws at the missing partner.
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        Files.createDirectories(dir.resolve("plugins/GPS"));
        Files.writeString(dir.resolve("plugins/GPS/config.yml"), text);
    }

    /** Handles the lines; returns all that was printed since the last call. */
    String type(String... lines) {
        // Drops each '§' and the character after it, so "§aGPS" reads "GPS".
        return coloured(lines).replaceAll("§.", "");
    }

    String coloured(String... lines) {
        for (String line : lines) server.handle(line);
        String out = printed.toString(UTF_8);
        printed.reset();
        // Server.handle prints caught exceptions as [SEVERE]. This check fails the test on any of
        // them instead of letting it pass.
        assertFalse(out.contains("[SEVERE]"), out);
        return out;
    }
}
