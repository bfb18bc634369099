package com.example.examplemod.ooowakaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;
import com.example.examplemod.Game;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The manage tab of the V screen, clicked and typed into as the host routes window input. GUI
 * 427 x 240: content x 46..380, y 32..222; list rows 20 px from y 34 (48 inside a folder), the
 * glue rows 8 px lower when folders are listed too; the bottom row ([+文件夹] [全选] [取消全选]
 * ... [T]) at y 204.
 */
class ManageTabTest {
    static UUID u(int i) { return new UUID(0, i); }

    /** Enters a world with n glues bound as g0.. in the root, adds the folders, opens the screen with V. */
    static HoneyGluePet.FolderNode open(int n, String... folders) throws Exception {
        StringBuilder g = new StringBuilder();
        for (int i = 0; i < n; i++) g.append(i > 0 ? "," : "").append("{\"uuid\":\"" + u(i) + "\",\"box\":[" + i + ",65,5," + (i + 1) + ",66,6]}");
        // Looking up: no glue is hovered.
        Game.enter("{\"blocks\":[[-5,64,-5,5,64,5]],\"y\":65,\"pitch\":-90,\"glues\":[" + g + "]}");
        for (int i = 0; i < n; i++) HoneyGluePet.bindGlue("g" + i, u(i), new Vec3(i + .5, 65.5, 5.5), new Vec3(1, 1, 1));
        for (String f : folders) HoneyGluePet.getRoot().subs.put(f, new HoneyGluePet.FolderNode(f));
        Game.press(KeyEvent.VK_V, GLFW.GLFW_KEY_V);
        return HoneyGluePet.getRoot();
    }

    static void click(int x, int y) {
        Main.onCursorPos(Game.window(), 2 * x, 2 * y);
        Main.onMouseButton(Game.window(), 0, GLFW.GLFW_PRESS, 0);
        Main.onMouseButton(Game.window(), 0, GLFW.GLFW_RELEASE, 0);
    }

    static void key(int key) { Main.onKey(Game.window(), key, 0, GLFW.GLFW_PRESS, 0); }

    static void type(String s) { s.chars().forEach(c -> Main.onChar(Game.window(), c)); }

    /** [+文件夹], the name, ✓. */
    static void newFolder(String name) { click(60, 210); type(name); click(363, 208); }

    static String names(java.util.Map<String, ?> m) { return m.keySet().toString(); }

    /** The glue's outline this tick is the white of a Highlight blink. */
    static boolean lit(int i) { return Outliner.getInstance().getOutlines().get("HoneyGlue_p_" + u(i)).color == 0xFFFFFFFF; }

    @Test
    void folders() throws Exception {
        var root = open(0);
        newFolder("A");
        newFolder("B");
        click(350, 42); // row A's rename button
        key(GLFW.GLFW_KEY_BACKSPACE);
        type("C");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals("[B, C]", names(root.subs));
        click(310, 62); // row C's move button, then the popup's row B (under the root row)
        click(200, 141);
        var b = root.subs.get("B");
        assertEquals("[B]", names(root.subs));
        assertEquals("[C]", names(b.subs));
        click(100, 42); // enter B: a new folder lands in B
        newFolder("D");
        assertEquals("[C, D]", names(b.subs));
        key(GLFW.GLFW_KEY_ESCAPE); // Esc goes back to the root and the screen stays
        newFolder("E");
        assertEquals("[B, E]", names(root.subs));
        click(100, 42); // enter B, the Back link, then row B's delete button asks first
        click(355, 38);
        click(330, 42);
        assertEquals("[B, E]", names(root.subs));
        click(190, 132); // [确认删除]
        assertEquals("[E]", names(root.subs));
    }

    @Test
    void glueRows() throws Exception {
        var root = open(10, "F");
        click(328, 212); // the empty bottom strip over hidden row g7's delete: nothing
        // Glue row i: y 62 + 20 i; checkbox x 50, then 亮 281, 移 300, 删 319, 改 338, multi-select 359.
        click(55, 71);
        assertEquals(u(0), HoneyGluePet.getSelectedUUID());
        Game.ticks(1);
        assertEquals(0xFF4080D0, Main.frame().getRGB(55, 70)); // g0's ticked checkbox
        Game.wheel(1); // one notch down: the list moves 16 px up
        assertEquals(0xFF4080D0, Main.frame().getRGB(55, 54));
        click(55, 55); // the scrolled row 0 takes the click
        assertNull(HoneyGluePet.getSelectedUUID());
        Game.wheel(-1);
        click(290, 71);
        Game.ticks(1);
        assertTrue(lit(0) && !lit(3));
        click(309, 91); // move g1, the popup's row F
        click(200, 141);
        assertEquals("[g1]", names(root.subs.get("F").glues));
        click(328, 91); // delete g2, now row 1
        click(364, 91); // multi-select g3 and g4: delete on g3 unbinds both
        click(364, 111);
        click(328, 91);
        assertEquals("[g0, g5, g6, g7, g8, g9]", names(root.glues));
        click(120, 210); // [全选]: highlight on g0 lights every row
        click(290, 71);
        Game.ticks(1);
        assertTrue(IntStream.of(0, 5, 6, 7, 8, 9).allMatch(ManageTabTest::lit) && !lit(1));
        click(160, 210); // [取消全选]: delete on g0 unbinds g0 alone
        click(328, 71);
        assertEquals("[g5, g6, g7, g8, g9]", names(root.glues));
        click(347, 71); // rename g5 to gx
        key(GLFW.GLFW_KEY_BACKSPACE);
        type("x");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals("[g6, g7, g8, g9, gx]", names(root.glues));
    }

    /** The need/have line of the empty text popup (y 134) has a pixel of this colour. */
    static boolean needLine(int argb) {
        return IntStream.range(131, 299).anyMatch(x -> IntStream.range(134, 143).anyMatch(y -> Main.frame().getRGB(x, y) == argb));
    }

    @Test
    void textPopup() throws Exception {
        open(8);
        HoneyGluePet.clearTextSlides();
        List<String> slides = HoneyGluePet.getTextSlides();
        // Popup x 123..303 from y 96 (empty queue); each queued slide moves it 6 px up and the
        // buttons down. Buttons [下一次显示] 143, [导入文件/歌词] 193, [确定] 255.
        click(355, 210);
        type("HI"); // needs 20 of the 8 bound: the line is red and OK refuses
        Game.ticks(1);
        assertTrue(needLine(0xFFE85D5D));
        click(269, 150);
        assertEquals(List.of(), slides);
        key(GLFW.GLFW_KEY_ESCAPE);
        click(355, 210);
        type("-");
        click(212, 17); // the settings tab drops the popup: typing and Enter there queue nothing
        type(".");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(List.of(), slides);
        click(96, 17);
        click(355, 210);
        type("-"); // needs 3: green, and OK queues it and closes
        Game.ticks(1);
        assertTrue(needLine(0xFF4ECB71));
        click(269, 150);
        click(355, 210);
        type("@#"); // needs no glue: Enter queues nothing
        key(GLFW.GLFW_KEY_ENTER);
        click(355, 210);
        type(".");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(List.of("-", "."), slides);
        click(355, 210);
        click(283, 140); // the first slide's [删]
        assertEquals(List.of("."), slides);
        // A line of characters outside the font, an ASCII line and a blank line: one slide.
        Files.writeString(Game.DIR.resolve("honeyglue_lyrics.txt"), "你好世界\nab c\n\n");
        click(220, 160);
        key(GLFW.GLFW_KEY_ENTER); // Enter queues what the box says
        assertEquals(List.of(".", "AB C", "已导入1行"), slides);
    }
}
