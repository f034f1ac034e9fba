/*
 * Runs net.minecraft.server.Main in a child JVM inside a fresh temporary directory per test, types
 * console lines into it, and checks both its merged output and serverconfig/pelreren-server.toml.
 * run() writes all of its input and then closes the console. The server then reaches end of input,
 * leaves its read loop and exits, and only then does readAllBytes return. config() must be called
 * before the server starts so that its startup load sees the file, and file() is read only after
 * the process has ended.
 */
package com.pelreren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server in a new directory and types console lines. */
class PelreRenTest {

    /**
     * Ends in a space so that a subcommand such as add, remove or list can be appended directly.
     */
    private static final String WHITELIST = "locksfilter:filterdoor whitelist ";

    @TempDir
    Path dir;

    private Process start() throws Exception {
        // Passing the test's own class path gives the child the mod and all of its runtime
        // classes; merging stderr captures exception text as well.
        return new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
    }

    private String run(String input) throws Exception {
        Process server = start();
        try (Writer console = server.outputWriter()) {
            console.write(input);
        }
        return new String(server.getInputStream().readAllBytes());
    }

    private String file() throws Exception {
        return Files.readString(dir.resolve("serverconfig/pelreren-server.toml"));
    }

    private void config(String settings) throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("serverconfig")).resolve("pelreren-server.toml"), "[pelreren]\n" + settings);
    }

    @Test
    void startInitializesTheMod() throws Exception {
        assertTrue(run("").contains("[PelreRen] Initialized."));
        assertEquals("pelreren:x", PelreRen.id("x").toString());
    }

    @Test
    void configFileDefaultsAndCacheRules() throws Exception {
        // No file exists yet, so every value is missing and the startup load saves all the
        // defaults together with their comments.
        run("");
        assertTrue(file().contains("[pelreren]\n\t#Set to true to completely disable the whitelist filter."));
        assertTrue(file().matches("(?s).*disabled = false.*denyMessage = \"pelreren.message.not_allowed\".*whitelist_blocks = \\[].*"));

        // Five entries. The asserts expect Minecraft:Chest as the one exact id, matching chest
        // despite its case. The bad pattern must be reported and the blank entry dropped, which
        // leaves two patterns. Minecraft:.*_trapdoor must not match oak_trapdoor, and .*_door
        // cannot match it because _door does not occur in oak_trapdoor.
        config("whitelist_blocks = [\"Minecraft:Chest\", \"minecraft:.*_door\", \"minecraft:[bad\", \" \", \"Minecraft:.*_trapdoor\"]");
        String out = run("use chest\nuse iron_door\nuse oak_trapdoor\n");
        assertTrue(out.contains("Invalid regex pattern in whitelist: 'minecraft:[bad'"));
        assertTrue(out.contains("rebuilt: 1 exact ids, 2 regex patterns."));
        assertTrue(out.contains("Locked minecraft:chest") && out.contains("Locked minecraft:iron_door"));
        assertFalse(out.contains("Locked minecraft:oak_trapdoor"));
    }

    @Test
    void reload() throws Exception {
        Process server = start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The new file is written only after the startup rebuild, so the barrel entry can reach
        // the server through reload alone.
        while (!out.readLine().contains("Whitelist rebuilt")) { }
        config("whitelist_blocks = [\"minecraft:barrel\"]");
        try (Writer console = server.outputWriter()) {
            console.write("reload\nuse barrel\n");
        }
        assertTrue(out.lines().anyMatch("[Locks] Locked minecraft:barrel"::equals));
    }

    @Test
    void addAndItsRefusals() throws Exception {
        // Trace of the input: the bare oak_door gains the minecraft namespace. The repeat has its
        // slash stripped and is refused with result 0. foo parses but is not a registered block.
        // Oak_Door fails identifier parsing. The player source, at level 0, does not see the
        // command at all.
        String out = run(WHITELIST + "add oak_door\nuse oak_door\n/" + WHITELIST + "add minecraft:oak_door\n" + WHITELIST + "add foo\n"
                + WHITELIST + "add Oak_Door\nplayer " + WHITELIST + "add stone\n");
        assertTrue(out.contains("Added minecraft:oak_door to whitelist.\nResult: 1\n[Locks] Locked minecraft:oak_door"));
        assertTrue(out.contains("[error] minecraft:oak_door is already in the whitelist.\nResult: 0"));
        assertTrue(out.contains("[error] Unknown block: minecraft:foo"));
        assertTrue(out.contains("[error] Invalid identifier: Oak_Door"));
        assertTrue(out.contains("[error] Unknown or incomplete command at 'locksfilter:filterdoor'"));
        assertTrue(file().contains("whitelist_blocks = [\"minecraft:oak_door\"]"));
    }

    @Test
    void removeAndAbsentId() throws Exception {
        config("whitelist_blocks = [\"minecraft:chest\", \"minecraft:barrel\"]");
        String out = run(WHITELIST + "remove chest\nuse chest\n" + WHITELIST + "remove chest\n");
        assertTrue(out.contains("Removed minecraft:chest from whitelist.\nResult: 1\n[action bar] This block cannot be locked."));
        assertTrue(out.contains("[error] minecraft:chest is not in the whitelist."));
        assertTrue(file().contains("whitelist_blocks = [\"minecraft:barrel\"]"));
    }

    @Test
    void list() throws Exception {
        assertTrue(run(WHITELIST + "list\n").contains("Whitelist is empty – no block can receive a lock."));
        config("whitelist_blocks = [\"minecraft:chest\", \"minecraft:barrel\", \"minecraft:.*_door\"]");
        // Only the two exact ids are listed, with barrel sorted before chest; the pattern entry is
        // left out of both the list and the count.
        assertTrue(run(WHITELIST + "list\n").contains("Whitelisted blocks (2):\n  • minecraft:barrel\n  • minecraft:chest\n\nResult: 2"));
    }

    @Test
    void suggestions() throws Exception {
        config("whitelist_blocks = [\"minecraft:oak_door\"]");
        // The first Tab expects the matching block ids that are not yet whitelisted, so oak_door
        // is absent; the empty word after remove expects every whitelisted id.
        String out = run(WHITELIST + "add minecraft:oak\t\n" + WHITELIST + "remove \t\n");
        assertTrue(out.contains("\nminecraft:oak_fence_gate  minecraft:oak_trapdoor\nminecraft:oak_door\n"));
    }

    @Test
    void lockFilter() throws Exception {
        // Stone is not whitelisted by default. A server-side use is refused, a client-side use is
        // left alone, and a use with no player fails without a message.
        assertTrue(run("use stone\nuse stone client\nuse stone noplayer\n").contains(
                "[action bar] This block cannot be locked.\nResult: FAIL\n[Locks] Locked minecraft:stone\nResult: SUCCESS\nResult: FAIL\n"));
        config("disabled = true");
        assertTrue(run("use stone\n").contains("[Locks] Locked minecraft:stone\nResult: SUCCESS"));
    }
}
