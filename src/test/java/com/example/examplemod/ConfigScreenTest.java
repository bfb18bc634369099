/*
 * Drives the config screen through raw window callbacks. Escape opens it, a click on the first
 * toggle flips someToggle, and a second Escape closes the screen and writes the file. The test
 * then proves the value was persisted by resetting it in memory and reloading the file. Finally it
 * restores and saves the starting value so that later tests do not inherit the flip.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 2: Esc (Mods list > Config) opens the config screen; someToggle is toggled there and kept. */
class ConfigScreenTest {
    @Test
    void configScreenTogglesAndSavesSomeToggle() throws Exception {
        Game.enter("{\"y\":65}");
        Path file = Game.DIR.resolve("config/honeyglue-client.toml");
        boolean before = Config.SOME_TOGGLE.get();
        Main.onKey(Game.window(), GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        assertTrue(Game.mc().screen instanceof ConfigurationScreen);
        // The first toggle: 200 x 20 at (width / 2 - 100, 40) in GUI units, scale 2.
        Main.onCursorPos(Game.window(), 2 * 213, 2 * 50);
        Main.onMouseButton(Game.window(), 0, GLFW.GLFW_PRESS, 0);
        Main.onMouseButton(Game.window(), 0, GLFW.GLFW_RELEASE, 0);
        Main.onKey(Game.window(), GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        assertFalse(Game.mc().screen instanceof ConfigurationScreen);
        assertTrue(Config.SOME_TOGGLE.get() != before);
        assertTrue(Files.readString(file).contains("someToggle = " + !before));
        // Reset in memory only, so the next load can show that the flipped value came from the
        // file.
        Config.SOME_TOGGLE.set(before);
        Config.SPEC.load(file);
        assertTrue(Config.SOME_TOGGLE.get() != before);
        // Put back the starting value and write it out, so the config file is left as the test
        // found it.
        Config.SOME_TOGGLE.set(before);
        Config.SPEC.save();
    }
}
