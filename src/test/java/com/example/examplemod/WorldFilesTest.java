/*
 * Writes the settings, pattern and per-world binding files before joining, then checks what was
 * loaded. It also checks that single-player and server worlds read different binding files, that
 * an empty settings file gives the defaults, and that leaving saves the bindings and the
 * selection. WORLD's %s slot takes an optional server entry, which makes the world a multiplayer
 * one. BINDINGS puts one glue in a subfolder named by its %s, so the folder that appears shows
 * which file was read.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.ooowakaka.HoneyGluePet;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** Jobs 3 and 4: entering a world loads the settings, patterns and this world's bindings; leaving saves them. */
class WorldFilesTest {
    /**
     * The same UUID appears in the world's glue entity and in the bindings files, so a loaded
     * binding matches a live glue.
     */
    static final String GLUE = "00000000-0000-4000-8000-00000000000a";
    static final String WORLD = "{\"levelName\":\"Test World\",%s\"simulationDistance\":5,\"y\":65,"
            + "\"blocks\":[[-5,64,-5,5,64,5]],\"glues\":[{\"uuid\":\"" + GLUE + "\",\"box\":[2,65,2,3,66,3]}]}";
    static final String BINDINGS = "{\"root\":{\"name\":\"\",\"subs\":[{\"name\":\"%s\",\"glues\":[{\"name\":\"g\",\"uuid\":\""
            + GLUE + "\",\"cx\":2.5,\"cy\":65.5,\"cz\":2.5}]}]},\"selectedUuid\":\"" + GLUE + "\"}";

    /**
     * The path is relative to the game directory; parent directories are created first.
     */
    static void write(String rel, String text) throws Exception {
        Path p = Game.DIR.resolve(rel);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    @Test
    void enteringAWorldLoadsItsFiles() throws Exception {
        // reset rather than enter, so these files exist before join reads them.
        Game.reset();
        write("config/honeyglue_settings.json", "{\"enabled\":true,\"snakeSpacing\":3,\"renderAll\":true}");
        write("config/honeyglue_patterns.json", "[{\"name\":\"图案-1\",\"offsets\":[{\"x\":1,\"y\":0,\"z\":-1}]}]");
        // The single-player file is sp_ plus the level name, with the space turned into an
        // underscore.
        write("honeyglue/bindings/sp_Test_World.json", BINDINGS.formatted("sp"));
        // The server file is mp_ plus the server address, with ':' turned into '_'.
        write("honeyglue/bindings/mp_play.example.net_25565.json", BINDINGS.formatted("mp"));
        Game.join(WORLD.formatted(""));

        assertEquals(3, HoneyGluePet.getSnakeSpacing());
        assertEquals(1, HoneyGluePet.getPatterns().getFirst().offsets().getFirst().getX());
        assertTrue(HoneyGluePet.getRoot().subs.containsKey("sp"));
        assertEquals(UUID.fromString(GLUE), HoneyGluePet.getSelectedUUID());
        // Follow and delete ranges come from the simulation distance: max(12, 5 * 16 - 4) and min(5 * 16, 256).
        assertEquals(76, HoneyGluePet.getFollowDistance());
        assertEquals(80, HoneyGluePet.getDeleteAllRange());
        // The chat line names the simulation distance 5 and the follow distance 76.
        assertTrue(Game.mc().gui.chat.getLast().contains("5") && Game.mc().gui.chat.getLast().contains("76"));

        // Leaving without a reset keeps both files, so the server world must pick the mp file; the
        // set check below rules out a merge with the sp tree.
        Main.leaveWorld();
        Game.join(WORLD.formatted("\"server\":\"play.example.net:25565\","));
        assertTrue(HoneyGluePet.getRoot().subs.containsKey("mp"));
        assertEquals(Set.of("mp"), HoneyGluePet.getRoot().subs.keySet());
    }

    @Test
    void anEmptySettingsFileGivesTheDefaults() throws Exception {
        Game.reset();
        // An empty file rather than a missing one still falls back to the defaults, where snake
        // spacing is 1.
        write("config/honeyglue_settings.json", "");
        Game.join(WORLD.formatted(""));
        assertEquals(1, HoneyGluePet.getSnakeSpacing());
    }

    @Test
    void leavingTheWorldSavesTheBindingsAndTheSelection() throws Exception {
        Game.enter(WORLD.formatted(""));
        HoneyGluePet.bindGlue("a", UUID.fromString(GLUE), new net.minecraft.world.phys.Vec3(2.5, 65.5, 2.5), new net.minecraft.world.phys.Vec3(1, 1, 1));
        HoneyGluePet.selectBoundGlue("a");
        Path file = Game.DIR.resolve("honeyglue/bindings/sp_Test_World.json");
        // Within a second of the last save the rename waits; a tick after that second writes it.
        HoneyGluePet.renameBoundGlue("a", "b");
        // Waiting out the one-second throttle lets the next tick write the pending rename.
        Thread.sleep(1000);
        Game.ticks(1);
        assertTrue(Files.readString(file).contains("\"name\": \"b\""));
        HoneyGluePet.renameBoundGlue("b", "c"); // within that second again: leaving the world writes it
        // Leaving writes the pending rename even inside the throttle window.
        Main.leaveWorld();
        String saved = Files.readString(file);
        assertTrue(saved.contains("\"name\": \"c\"") && saved.contains("\"selectedUuid\": \"" + GLUE + "\""), saved);
    }
}
