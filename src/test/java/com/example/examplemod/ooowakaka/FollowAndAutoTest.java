package com.example.examplemod.ooowakaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.examplemod.Game;
import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 15-21: text, follow, snake, pattern, auto-select, auto-add and lost glues, through the host's tick. */
class FollowAndAutoTest {
    /** A glue box south of the player, below the crosshair. */
    static final double[] B = {0, 64, 3, 1, 65, 4};
    static final HoneyGluePet.FolderNode ROOT = HoneyGluePet.getRoot();

    static UUID id(int n) { return new UUID(0, n); }
    static String g(int n, double... b) { return "{\"uuid\":\"" + id(n) + "\",\"box\":" + Arrays.toString(b) + "}"; }
    /** Player at (0.5, 65, 0.5), looking south unless more says otherwise. */
    static String world(String more, String... glues) { return "{\"x\":0.5,\"y\":65,\"z\":0.5" + more + ",\"glues\":[" + String.join(",", glues) + "]}"; }
    static HoneyGlueEntity glue(int n) {
        return (HoneyGlueEntity) Game.mc().level.entities.stream().filter(e -> e.getUUID().equals(id(n))).findFirst().orElse(null);
    }
    static List<AABB> boxes(int... ns) { List<AABB> l = new ArrayList<>(); for (int n : ns) l.add(glue(n).getBoundingBox()); return l; }
    static AABB at(int x, int y, int z) { return new AABB(new BlockPos(x, y, z)); }
    static void bind(int... ns) { for (int n : ns) HoneyGluePet.bindGlue("g" + n, id(n), glue(n).getBoundingBox().getCenter(), new Vec3(1, 1, 1)); }
    static void go(double x, double z) { Game.mc().player.setPos(new Vec3(x, 65, z)); Game.ticks(1); }
    /** Ticks until the cleanup timer fires (it binds or drops glue n), at most its 200 ticks. */
    static void untilCleanup(int n, boolean bound) { for (int t = 0; t < 200 && (ROOT.findGlueByUuid(id(n)) != null) != bound; t++) Game.ticks(1); }

    @Test
    void textPlaceRecordsTheSpotAndNextTextPlacesTheQueuedSlides() throws Exception {
        Game.enter(world(",\"yaw\":90,\"blocks\":[[-5,64,-5,-5,70,5]]", g(1, B), g(2, B), g(3, B), g(4, B), g(5, B)));
        bind(1, 2, 3, 4, 5);
        HoneyGluePet.setTextPlaceKey(GLFW.GLFW_KEY_J, 0);
        HoneyGluePet.setNextTextKey(GLFW.GLFW_KEY_K, 0);
        HoneyGluePet.clearTextSlides();
        HoneyGluePet.addTextSlide("-.");
        HoneyGluePet.addTextSlide("'");
        HoneyGluePet.addTextSlide("88");
        // Facing west at the wall block (-5, 66, 0): letters stand on it and run north.
        Game.press(KeyEvent.VK_J, GLFW.GLFW_KEY_J);
        Game.press(KeyEvent.VK_K, GLFW.GLFW_KEY_K);
        assertEquals(List.of(at(-5, 68, 0), at(-5, 68, -1), at(-5, 68, -2), at(-5, 66, -5), at(0, 64, 0)), boxes(1, 2, 3, 4, 5));
        Game.press(KeyEvent.VK_K, GLFW.GLFW_KEY_K);
        assertEquals(List.of(at(-5, 70, -1), at(-5, 69, -1), at(0, 64, 0)), boxes(1, 2, 5));
        // "88" needs 26 glues, five are bound: nothing moves.
        Game.press(KeyEvent.VK_K, GLFW.GLFW_KEY_K);
        assertEquals(List.of(at(-5, 70, -1), at(-5, 69, -1), at(0, 64, 0)), boxes(1, 2, 5));
    }

    @Test
    void selectedGlueFollowsOncePastTheFollowDistance() throws Exception {
        // Simulation distance 2: follow distance max(12, 2 * 16 - 4) = 28.
        Game.enter(world(",\"simulationDistance\":2", g(1, 0, 64, 0, 1, 65, 1)));
        bind(1);
        HoneyGluePet.selectBoundGlue("g1");
        go(28.4, 0.5);
        assertEquals(at(0, 64, 0), glue(1).getBoundingBox());
        go(28.6, 0.5);
        assertEquals(at(28, 64, 0), glue(1).getBoundingBox());
    }

    @Test
    void allFollowTrailsTheHeadAtTheSpacing() throws Exception {
        Game.enter(world("", g(1, B), g(2, B), g(3, B)));
        bind(1, 2, 3);
        HoneyGluePet.setAllFollowEnabled(true);
        HoneyGluePet.setSnakeSpacing(2);
        HoneyGluePet.selectBoundGlue("g2");
        for (int i = 1; i <= 6; i++) go(0.5 + 2 * i, 0.5);
        // Head g2 under the player (x 12.5), g1 and g3 at history entries 2 and 4 (x 8.5, 4.5).
        assertEquals(List.of(at(8, 64, 0), at(12, 64, 0), at(4, 64, 0)), boxes(1, 2, 3));
        HoneyGluePet.setSelectedNotFollow(true);
        go(14.5, 0.5);
        assertEquals(List.of(at(14, 64, 0), at(10, 64, 0), at(6, 64, 0)), boxes(1, 2, 3));
        // In the next world the trail starts anew: one step on, g2 trails to the oldest entry there.
        Main.leaveWorld();
        Game.join(world("", g(1, B), g(2, B), g(3, B)));
        go(2.5, 0.5);
        assertEquals(List.of(at(2, 64, 0), at(0, 64, 0)), boxes(1, 2));
    }

    @Test
    void patternFollowPutsBoundGluesOnTheOffsets() throws Exception {
        Game.reset();
        Path pats = Files.createDirectories(Game.DIR.resolve("config")).resolve("honeyglue_patterns.json");
        Files.writeString(pats, "[{\"name\":\"P\",\"offsets\":[{\"x\":1,\"y\":0,\"z\":0},{\"x\":0,\"y\":2,\"z\":-1}]}]");
        Main.enterWorld(Main.readWorld(new StringReader(world("", g(1, B), g(2, B), g(3, B)))));
        Main.tick();
        bind(1, 2, 3);
        HoneyGluePet.setSelectedPatternName("P");
        HoneyGluePet.setPatternEnabled(true);
        go(5.5, 7.5);
        // Two offsets from the block under the player (5, 64, 7); the third glue has none.
        assertEquals(List.of(at(6, 64, 7), at(5, 66, 6), new AABB(0, 64, 3, 1, 65, 4)), boxes(1, 2, 3));
    }

    @Test
    void autoSelectBindsAndSelectsTheNearestGlue() throws Exception {
        Game.enter(world("", g(1, 8, 64, 0, 9, 65, 1), g(2, 3, 64, 0, 4, 65, 1)));
        HoneyGluePet.setAutoSelect(true);
        Game.ticks(1);
        assertEquals(id(2), HoneyGluePet.getSelectedUUID());
        assertEquals(id(2), ROOT.glues.get("自动-1").uuid());
        assertEquals(1, ROOT.totalGlueCount());
    }

    @Test
    void autoAddBindsGluesInRangeAtOnceThenEvery200Ticks() throws Exception {
        Game.enter(world("", g(1, B), g(2, 100, 64, 0, 101, 65, 1)));
        HoneyGluePet.setAutoAddEnabled(true);
        assertEquals(id(1), ROOT.glues.get("蜂蜜胶-1").uuid());
        assertNull(ROOT.findGlueByUuid(id(2)));
        Game.mc().player.setPos(new Vec3(90, 65, 0.5));
        untilCleanup(2, true);
        assertEquals(id(2), ROOT.glues.get("蜂蜜胶-2").uuid());
        Game.mc().level.entities.add(new HoneyGlueEntity(id(3), at(90, 64, 3)));
        Game.ticks(199);
        assertNull(ROOT.findGlueByUuid(id(3)));
        Game.ticks(1);
        assertEquals(id(3), ROOT.glues.get("蜂蜜胶-3").uuid());
    }

    @Test
    void lostGluesAreDroppedAndALostSelectionRebindsOrUnbinds() throws Exception {
        // Glue 1 1x1x1; glue 2 1x1.5x1 three blocks off; glue 3 1x3x1, nearer but of another size.
        Game.enter(world("", g(1, 0, 64, -3, 1, 65, -2), g(2, 3, 64, -3, 4, 65.5, -2), g(3, -2, 64, -3, -1, 67, -2), g(4, B)));
        bind(1, 3, 4);
        HoneyGluePet.selectBoundGlue("g1");
        Game.ticks(20);
        Game.mc().level.entities.remove(glue(4));
        untilCleanup(4, false);
        assertNull(ROOT.findGlueByUuid(id(4)));
        // The next cleanup is 200 ticks away; the alive check runs every 20.
        Game.mc().level.entities.remove(glue(1));
        Game.ticks(20);
        assertEquals(id(2), HoneyGluePet.getSelectedUUID());
        assertEquals(id(2), ROOT.glues.get("g1").uuid()); // the binding keeps its name
        Game.mc().level.entities.remove(glue(2));
        Game.ticks(20);
        assertNull(HoneyGluePet.getSelectedUUID());
        assertNull(ROOT.findGlueByUuid(id(2)));
        assertNotNull(ROOT.findGlueByUuid(id(3)));
    }
}
