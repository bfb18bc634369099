/*
 * Plays the in-world controls with real key presses and ticks: hovering, outlines, Ctrl + wheel
 * resizing, and the select, delete, deselect, bind-all, gather, delete-all and save-pattern keys,
 * plus the rules behind them. Each test enters a fresh world with a floor and a wall. It then
 * reads the results from glue entity boxes, the outline registry, the selection and bindings tree,
 * and the action bar. An outline id is HoneyGlue_ plus a role letter plus the glue UUID; the
 * letter differs for hovered, selected and other bound glues, and fills use the HoneyGlueFill_
 * prefix.
 */
package com.example.examplemod.ooowakaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Game;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 5-14 (hover, outlines, Ctrl + wheel, the in-world keys) and the rules under them, through the host's tick and real keys. */
class InWorldKeysTest {
    // Seen from (0.5, 65, 0.5): FRONT at yaw 0 (south, NORTH face), WEST at yaw 90 (EAST face), OFF on no ray, FAR out of every range.
    static final String FRONT = g(1, "0,66,5,1,67,6"), WEST = g(2, "-6,66,0,-5,67,1"), OFF = g(3, "5,70,5,6,71,6"),
            FAR = g(4, "200,66,0,201,67,1");
    /**
     * AWT VK codes for letters equal the GLFW codes, so K serves as both in key(K) and
     * setDeleteKey.
     */
    static final int K = KeyEvent.VK_K;

    /**
     * i fills the last UUID group, so for the single digits used here it parses to the same value
     * as u(i).
     */
    static String g(int i, String box) { return "{\"uuid\":\"0-0-0-0-" + i + "\",\"box\":[" + box + "]}"; }
    static UUID u(int i) { return new UUID(0, i); }

    /** The player at (0.5, 65, 0.5) on a floor at y 64, looking south at a wall at z 12. */
    static void enter(String more, String... glues) throws Exception {
        // Two block ranges: a floor at y 64, and a wall at z 12 from y 65 to 70, where crosshair
        // placement lands.
        Game.enter("{\"x\":0.5,\"y\":65,\"z\":0.5,\"blocks\":[[-9,64,-9,9,64,30],[-9,65,12,9,70,12]],\"glues\":["
                + String.join(",", glues) + "]" + more + "}");
    }

    /** The glue's box in the world, null once it is gone. */
    static AABB box(int i) {
        // A linear scan of the live entities; null means the glue has been removed.
        for (Entity e : Game.mc().level.entities) if (e.getUUID().equals(u(i))) return e.getBoundingBox();
        return null;
    }

    static Outliner.Entry out(String id) { return Outliner.getInstance().getOutlines().get(id); }
    static Outliner.Entry out(String role, int i) { return out("HoneyGlue_" + role + "_" + u(i)); }
    /**
     * Rotation is set directly, then one tick runs so the following checks see the new view.
     */
    static void look(float yaw, float pitch) { Game.mc().player.yRot = yaw; Game.mc().player.xRot = pitch; Game.ticks(1); }
    /**
     * Valid only for keys whose AWT and GLFW codes match, such as letters.
     */
    static void key(int k) { Game.press(k, k); }
    /**
     * Alt acts as the select key unless that binding is cleared.
     */
    static void alt() { Game.press(KeyEvent.VK_ALT, GLFW.GLFW_KEY_LEFT_ALT); }
    static void ctrl(boolean down) {
        if (down) Game.hold(KeyEvent.VK_CONTROL, GLFW.GLFW_KEY_LEFT_CONTROL);
        else Game.release(KeyEvent.VK_CONTROL, GLFW.GLFW_KEY_LEFT_CONTROL);
    }
    static void shift(boolean down) {
        if (down) Game.hold(KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT);
        else Game.release(KeyEvent.VK_SHIFT, GLFW.GLFW_KEY_LEFT_SHIFT);
    }
    /**
     * Zero centre and size are enough here, since these tests only need the UUID in the tree.
     */
    static void bind(String name, int i) { HoneyGluePet.bindGlue(name, u(i), Vec3.ZERO, Vec3.ZERO); }
    static String bar() { return Game.mc().gui.overlayMessage; }
    static void check(Outliner.Entry e, int color, float width) { assertEquals(color, e.color); assertEquals(width, e.lineWidth); }

    @Test
    void hoverFindsTheGlueAndFaceAlsoInASubLevel() throws Exception {
        // Glue 2 sits in a sub-level at local x 14..15, shown 20 blocks west (world x -6..-5).
        enter(",\"subLevels\":[{\"box\":[10,60,-5,20,80,5],\"offset\":[-20,0,0]}]", FRONT, g(2, "14,66,0,15,67,1"));
        // Looking south, the ray hits glue 1's north face; glue 2 is off the ray.
        assertEquals(Direction.NORTH, out("h", 1).face);
        assertNull(out("h", 2));
        // At yaw 90 the ray reaches glue 2 through the sub-level offset: local x 14..15 plus -20
        // gives world x -6..-5, hit on its east face.
        look(90, 0);
        assertEquals(Direction.EAST, out("h", 2).face);
        assertNull(out("h", 1));
    }

    @Test
    void outlinesCarryColoursWidthsFillFiltersAndBlink() throws Exception {
        enter("", FRONT, WEST, OFF);
        bind("listed", 3);
        bind("sel", 2);
        HoneyGluePet.selectBoundGlue("sel");
        Game.ticks(1);
        // Selected glue: opaque green, wide line. Hovered: gold, thin. Other bound glue:
        // translucent orange with no face.
        check(out("s", 2), 0xFF00FF00, 0.1f);
        check(out("h", 1), 0xFFFFD700, 0.05f);
        check(out("p", 3), 0x50FF8C00, 0.05f);
        assertNull(out("p", 3).face);

        // With render-all off, only the enabled categories stay: first just the selected glue,
        // then the listed one as well.
        HoneyGluePet.setRenderAllEnabled(false);
        HoneyGluePet.setRenderSelectedEnabled(true);
        Game.ticks(1);
        assertEquals(Set.of("HoneyGlue_s_" + u(2)), Outliner.getInstance().getOutlines().keySet());
        HoneyGluePet.setRenderListedEnabled(true);
        Game.ticks(1);
        assertEquals(Set.of("HoneyGlue_s_" + u(2), "HoneyGlue_p_" + u(3)), Outliner.getInstance().getOutlines().keySet());
        // Glue 1 shows an outline again as soon as it is bound, even though the save is throttled.
        bind("new", 1); // within a second of the last bindings save, still listed at once
        Game.ticks(1);
        assertNotNull(out("h", 1));

        HoneyGluePet.setRenderFillEnabled(true);
        // Highlighting makes the fill blink: white on one tick, its orange colour on the next.
        HoneyGluePet.highlightGlue(u(3));
        Game.ticks(1);
        Outliner.Entry fill = out("HoneyGlueFill_p_" + u(3));
        assertEquals(0xFFFFFFFF, fill.color);
        Game.ticks(1);
        check(fill, 0xFFFF8C00, 0.05f);
        assertNotNull(fill.faceTexture);
    }

    @Test
    void ctrlWheelGrowsThenShrinksTheHoveredFace() throws Exception {
        enter("", FRONT);
        ctrl(true);
        Thread.sleep(60);
        Game.wheel(2); // the second notch falls inside the 50 ms cooldown
        // Growing moves the hovered north face one block towards the player, from z 5 to 4.
        assertEquals(new AABB(0, 66, 4, 1, 67, 6), box(1));
        Thread.sleep(60);
        Game.wheel(-1);
        ctrl(false);
        // One notch back shrinks that face to the original box.
        assertEquals(new AABB(0, 66, 5, 1, 67, 6), box(1));
    }

    @Test
    void selectKeyBindsTheHoveredGlueThenFliesItToTheCrosshair() throws Exception {
        enter("", FRONT);
        // The first Alt binds the hovered glue as 蜂蜜胶-1 and selects it; the second Alt flies the
        // selection to the crosshair, the wall cell at z 12.
        alt();
        assertEquals(u(1), HoneyGluePet.getSelectedUUID());
        assertEquals(u(1), HoneyGluePet.getRoot().glues.get("蜂蜜胶-1").uuid());
        alt();
        assertEquals(new AABB(0, 66, 12, 1, 67, 13), box(1));
    }

    @Test
    void deleteKeyDeletesTheSelectedElseTheHoveredGlue() throws Exception {
        enter("", FRONT, WEST);
        HoneyGluePet.setDeleteKey(GLFW.GLFW_KEY_K, 0);
        // The selection is deleted first, which clears both it and its binding; the second press,
        // with nothing selected, deletes the hovered glue 2.
        alt();
        look(90, 0);
        key(K);
        assertNull(box(1));
        assertNotNull(box(2));
        assertNull(HoneyGluePet.getSelectedUUID());
        assertTrue(HoneyGluePet.getRoot().glues.isEmpty());
        key(K);
        assertNull(box(2));
    }

    @Test
    void deselectKeyIsCtrlWithShift() throws Exception {
        enter("", FRONT);
        alt();
        // Pressing Ctrl while Shift is held deselects; the keys are released in reverse order.
        shift(true);
        ctrl(true);
        ctrl(false);
        shift(false);
        assertNull(HoneyGluePet.getSelectedUUID());
    }

    @Test
    void bindAllKeyBindsEveryGlueInRange() throws Exception {
        enter("", FRONT, WEST, FAR);
        HoneyGluePet.setBindAllKey(GLFW.GLFW_KEY_B, 0);
        // FAR at x 200 is out of range, so only the two near glues are bound.
        key(KeyEvent.VK_B);
        assertEquals(Set.of(u(1), u(2)),
                HoneyGluePet.getRoot().allGlues().stream().map(HoneyGluePet.BoundGlueInfo::uuid).collect(Collectors.toSet()));
    }

    @Test
    void gatherAllKeyBringsEveryBoundGlueUnderThePlayer() throws Exception {
        enter("", FRONT, WEST, OFF);
        bind("a", 1);
        bind("b", 2);
        HoneyGluePet.setGatherAllKey(GLFW.GLFW_KEY_G, 0);
        // Only bound glues move, onto the block under the player; the unbound OFF stays where it
        // was.
        key(KeyEvent.VK_G);
        assertEquals(new AABB(0, 64, 0, 1, 65, 1), box(1));
        assertEquals(box(1), box(2));
        assertEquals(new AABB(5, 70, 5, 6, 71, 6), box(3));
        assertTrue(bar().endsWith("已集合 2 个蜂蜜胶"), bar());
    }

    @Test
    void deleteAllKeyDeletesEveryGlueInTheDeleteRange() throws Exception {
        enter("", FRONT, WEST, FAR);
        bind("a", 1);
        HoneyGluePet.setDeleteAllKey(GLFW.GLFW_KEY_J, 0);
        // Deletes every glue in range, bound or not, and clears their bindings; FAR survives.
        key(KeyEvent.VK_J);
        assertNull(box(1));
        assertNull(box(2));
        assertNotNull(box(4));
        assertTrue(HoneyGluePet.getRoot().glues.isEmpty());
        assertTrue(bar().endsWith("已删除 2 个蜂蜜胶"), bar());
    }

    @Test
    void savePatternKeySavesTheGluesBetweenTwoCorners() throws Exception {
        enter("", g(1, "0,64,0,1,65,1"), g(2, "3,64,2,4,65,3"), g(3, "5,64,0,6,65,1"));
        HoneyGluePet.setSavePatternKey(GLFW.GLFW_KEY_P, 0);
        // Looking straight down puts the crosshair on the floor block under the player, which
        // becomes the corner.
        look(0, 90);
        key(KeyEvent.VK_P); // corner (0, 64, 0)
        Game.mc().player.setPos(new Vec3(3.5, 65, 2.5));
        key(KeyEvent.VK_P); // corner (3, 64, 2): centre x 1, z 1, bottom y 64
        // Offsets are measured from (1, 64, 1): glue 1 at (0, 64, 0) gives (-1, 0, -1) and glue 2
        // at (3, 64, 2) gives (2, 0, 1); glue 3 at x 5 lies outside the corners.
        List<HoneyGlueStorage.PatternData> saved = List.of(new HoneyGlueStorage.PatternData("图案-1",
                List.of(new BlockPos(-1, 0, -1), new BlockPos(2, 0, 1))));
        assertEquals(saved, HoneyGluePet.getPatterns());
        assertEquals(saved, HoneyGlueStorage.loadPatterns());
    }

    @Test
    void rulesFaceTiesSizeClampUnboundKeysAndModifiers() throws Exception {
        // The ray meets glue 1 on its west edge, where WEST and NORTH tie: the lower index (WEST) wins.
        // Glue 1 is 48 wide, glue 2 (at yaw 90) 1 wide: Ctrl + wheel can neither grow nor shrink them.
        enter("", g(1, "0.5,66,6.125,48.5,67,7.125"), g(2, "-6,60,0,-5,75,1"));
        assertEquals(Direction.WEST, out("h", 1).face);
        ctrl(true);
        Thread.sleep(60);
        Game.wheel(1);
        assertEquals(new AABB(0.5, 66, 6.125, 48.5, 67, 7.125), box(1));
        look(90, 0);
        Thread.sleep(60);
        Game.wheel(-1);
        ctrl(false);
        assertEquals(new AABB(-6, 60, 0, -5, 75, 1), box(2));

        // After clearKeyBind(1), Alt no longer selects anything.
        HoneyGluePet.clearKeyBind(1);
        alt();
        assertNull(HoneyGluePet.getSelectedUUID());

        // With Ctrl required, a bare K does nothing. With Shift required, K pressed with both Ctrl
        // and Shift still deletes, so an extra modifier does not block the key.
        HoneyGluePet.setDeleteKey(GLFW.GLFW_KEY_K, GLFW.GLFW_MOD_CONTROL);
        key(K);
        assertNotNull(box(2));
        HoneyGluePet.setDeleteKey(GLFW.GLFW_KEY_K, GLFW.GLFW_MOD_SHIFT);
        ctrl(true);
        shift(true);
        key(K);
        shift(false);
        ctrl(false);
        assertNull(box(2));
    }
}
