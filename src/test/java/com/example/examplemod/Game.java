package com.example.examplemod;

import java.awt.Robot;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.lwjgl.glfw.GLFW;

/**
 * The one game of the test JVM: the stand-in host booted as Main boots it, in a temporary game
 * directory, with real key presses sent into its window by java.awt.Robot (run under xvfb-run).
 */
public final class Game {
    public static final Path DIR;
    private static final Robot ROBOT;

    static {
        try {
            DIR = Files.createTempDirectory("honeyglue-game");
            Main.boot(DIR.toFile());
            ROBOT = new Robot();
            ROBOT.setAutoDelay(0);
            int[] x = new int[1], y = new int[1];
            GLFW.glfwGetWindowPos(window(), x, y);
            ROBOT.mouseMove(x[0] + 427, y[0] + 240);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {}

    public static Minecraft mc() { return Minecraft.getInstance(); }
    public static long window() { return mc().getWindow().getWindow(); }

    /** Leaves any world, empties the game directory and enters the given world (JSON of Main.WorldFile). */
    public static void enter(String worldJson) throws Exception {
        reset();
        join(worldJson);
    }

    /** Enters the world without emptying the game directory, and ticks once. */
    public static void join(String worldJson) {
        Main.enterWorld(Main.readWorld(new StringReader(worldJson)));
        Main.tick();
    }

    /** Leaves any world (the mod saves) and empties the game directory. */
    public static void reset() throws Exception {
        if (mc().level != null) Main.leaveWorld();
        mc().setScreen(null);
        mc().gui.chat.clear();
        try (Stream<Path> s = Files.walk(DIR)) {
            s.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(DIR)).forEach(p -> p.toFile().delete());
        }
    }

    public static void ticks(int n) { for (int i = 0; i < n; i++) Main.tick(); }

    /** Holds an AWT key until the window reports the GLFW key down, ticking meanwhile. */
    public static void hold(int awtKey, int glfwKey) { ROBOT.keyPress(awtKey); waitKey(glfwKey, GLFW.GLFW_PRESS); }

    public static void release(int awtKey, int glfwKey) { ROBOT.keyRelease(awtKey); waitKey(glfwKey, GLFW.GLFW_RELEASE); }

    /** One press: the tick that first sees the key down is the one the mod reacts in. */
    public static void press(int awtKey, int glfwKey) { hold(awtKey, glfwKey); release(awtKey, glfwKey); }

    /** Wheel notches (positive = towards the user, GLFW dy < 0), ticking until they arrive. */
    public static void wheel(int notches) { ROBOT.mouseWheel(notches); ROBOT.waitForIdle(); ticks(3); }

    private static void waitKey(int glfwKey, int state) {
        ROBOT.waitForIdle();
        for (int i = 0; i < 100; i++) {
            Main.tick();
            if (GLFW.glfwGetKey(window(), glfwKey) == state) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        throw new AssertionError("the window never saw key " + glfwKey + " in state " + state);
    }
}
