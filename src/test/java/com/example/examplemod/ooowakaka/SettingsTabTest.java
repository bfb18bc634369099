package com.example.examplemod.ooowakaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.example.examplemod.Game;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The V screen's settings tab and pattern popup, driven as the host routes window input (GUI 427 x 240). */
class SettingsTabTest {
    static final String WORLD = "{\"blocks\":[[-5,64,-5,5,64,5]],\"y\":65}";

    /** V, then a click on tab 0..2 (the panel is 350 wide at x 38: tabs 116 wide, y 10..24). */
    static void open(int tab) {
        Game.press(KeyEvent.VK_V, GLFW_KEY_V);
        click(96 + 116 * tab, 17, 0);
    }

    /** Moves the cursor (a drag while a button is held) and paints a frame, which sets the hover state. */
    static void at(double x, double y) { Main.onCursorPos(Game.window(), 2 * x, 2 * y); Main.tick(); }

    static void button(int b, int action) { Main.onMouseButton(Game.window(), b, action, 0); }

    static void click(double x, double y, int b) { at(x, y); button(b, GLFW_PRESS); button(b, GLFW_RELEASE); }

    static void key(int k, int mods) { Main.onKey(Game.window(), k, 0, GLFW_PRESS, mods); }

    static void type(String s) { s.chars().forEach(c -> Main.onChar(Game.window(), c)); }

    // Rows (content top 32): auto-select 36, follow 54, all-follow 72, bind range 90, highlight 108, render 126;
    // a right-click expands a row and pushes the rows below it down. Switches sit at x 348..374.
    @Test
    void settingsChangeTheLiveValuesAndTheSettingsFile() throws Exception {
        Game.enter(WORLD);
        open(1);
        click(360, 96, 0); // the bind-range row's switch turns auto-add on
        assertTrue(HoneyGluePet.isAutoAddEnabled());
        click(100, 132, 1);
        click(360, 150, 0); // its first switch: render selected
        assertTrue(HoneyGluePet.isRenderSelectedEnabled());
        click(100, 114, 1);
        // Selected colour, red: the track starts at x 132 under the row at y 126; drag to its drawn end.
        at(132, 139);
        button(0, GLFW_PRESS);
        int end = 140;
        while (Main.frame().getRGB(end, 139) == 0xFF3A3A58) end++;
        at(end, 139);
        assertEquals(0xFF00FF00, HoneyGluePet.getSelectedColor());
        button(0, GLFW_RELEASE);
        assertEquals(0xFFFFFF00, HoneyGluePet.getSelectedColor());
        click(100, 78, 1);
        click(360, 116, 0); // the snake spacing value, second sub-row of all-follow, opens its box
        key(GLFW_KEY_BACKSPACE, 0);
        type("5");
        key(GLFW_KEY_ENTER, 0);
        assertEquals(5, HoneyGluePet.getSnakeSpacing());
        // Follow distance: the track runs x 62..364 at y 88, 1..256; its middle gives 129.
        click(100, 60, 1);
        at(62, 90);
        button(0, GLFW_PRESS);
        at(213, 90);
        button(0, GLFW_RELEASE);
        assertEquals(129, HoneyGluePet.getFollowDistance());
        click(100, 44, 0);
        assertTrue(HoneyGluePet.isAutoSelect());
        Thread.sleep(500); // saves are throttled: a tick after 500 ms writes what was held back
        Main.tick();
        var s = HoneyGlueStorage.loadSettings();
        assertEquals(List.of(true, true, 0xFFFFFF00, 5, 129),
                List.of(s.autoSelect(), s.renderSelected(), s.selectedColor(), s.snakeSpacing(), s.followDistance()));
    }

    @Test
    void settingsTheThrottleHeldBackAreSavedLaterOrOnLeaving() throws Exception {
        Game.enter(WORLD);
        open(1);
        click(360, 60, 0); // follow off, then all-follow on within 500 ms
        click(360, 78, 0);
        Thread.sleep(500);
        Main.tick();
        var s = HoneyGlueStorage.loadSettings();
        assertEquals(List.of(false, true), List.of(s.follow(), s.allFollow()));
        click(360, 78, 0); // all-follow off within 500 ms of that save: leaving writes it
        Main.leaveWorld();
        assertEquals(false, HoneyGlueStorage.loadSettings().allFollow());
    }

    @Test
    void patternPopupChoosesRenamesAndDeletes() throws Exception {
        Game.reset();
        Path f = Files.createDirectories(Game.DIR.resolve("config")).resolve("honeyglue_patterns.json");
        Files.writeString(f, "[{\"name\":\"A\",\"offsets\":[{\"x\":1,\"y\":0,\"z\":0}]},{\"name\":\"B\"},{\"name\":\"C\"}"
                + ",{\"name\":\"P\"}".repeat(9) + "]");
        Main.enterWorld(Main.readWorld(new StringReader(WORLD)));
        open(1);
        click(100, 186, 1); // pattern row (y 180): its first sub-row opens the popup
        click(100, 204, 0);
        // The popup (220 x 200 at 103, 20) lists rows 16 high from y 42: rename at x 203, delete 258, choose 293.
        click(300, 66, 0);
        assertEquals("B", HoneyGluePet.getSelectedPatternName());
        assertTrue(HoneyGluePet.isPatternEnabled());
        click(217, 50, 0);
        key(GLFW_KEY_BACKSPACE, 0);
        type("Z");
        key(GLFW_KEY_ENTER, 0);
        click(268, 66, 0); // deleting the chosen B falls back to the first pattern
        assertEquals("Z", HoneyGluePet.getSelectedPatternName());
        assertEquals(List.of("Z", "C", "P"), HoneyGluePet.getPatterns().stream().limit(3).map(p -> p.name()).toList());
        assertEquals(HoneyGluePet.getPatterns(), HoneyGlueStorage.loadPatterns());
        // 11 patterns, 10 rows: a wheel notch over the popup scrolls its list, not the settings behind it.
        Main.onScroll(Game.window(), 0, -1);
        click(300, 50, 0);
        assertEquals("C", HoneyGluePet.getSelectedPatternName());
    }
}
