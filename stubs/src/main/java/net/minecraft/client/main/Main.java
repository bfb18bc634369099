// The start of the stand-in host (stubs/): it finds the mods on the class path, constructs their @Mod
// classes, registers their @EventBusSubscriber classes, opens a real GLFW window, enters a world read
// from a JSON file and runs it at 20 ticks a second. It is a plain stand-in for the game, not the game.
//
//   --gameDir DIR   game directory (default "run")
//   --world FILE    world file (default: default_world.json shipped in stubs/)
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.lwjgl.glfw.GLFW;

public final class Main {
    public static final IEventBus BUS = BusBuilder.builder().build();
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final int WIDTH = 854, HEIGHT = 480;
    private static final double SPEED = 0.3, TURN = 5;

    private static long window;
    private static double mouseX, mouseY;
    private static int heldButton = -1;
    private static BufferedImage frame;
    private static volatile boolean running = true;

    private Main() {}

    /** The world file: level, optional server address, simulation distance, player pose, blocks, glues, sub-levels. */
    public static class WorldFile {
        public String levelName = "New World";
        public String server;
        public int simulationDistance = 8;
        public double x, y, z;
        public float yaw, pitch;
        /** [x, y, z] one block, or [x1, y1, z1, x2, y2, z2] a filled cuboid. */
        public List<int[]> blocks = new ArrayList<>();
        public List<Glue> glues = new ArrayList<>();
        public List<Sub> subLevels = new ArrayList<>();
    }
    public static class Glue { public String uuid; public double[] box; }
    public static class Sub { public double[] box; public double[] offset; }

    public static void main(String[] args) throws Exception {
        // The game directory defaults to run here, where Minecraft's --gameDir defaults to the
        // working directory.
        Path gameDir = Path.of("run");
        Path worldPath = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
            else if (args[i].equals("--world")) worldPath = Path.of(args[i + 1]);
        }
        boot(gameDir.toFile());
        WorldFile world;
        if (worldPath != null) {
            try (Reader r = Files.newBufferedReader(worldPath, StandardCharsets.UTF_8)) { world = readWorld(r); }
        } else {
            try (Reader r = new InputStreamReader(Main.class.getResourceAsStream("/default_world.json"), StandardCharsets.UTF_8)) { world = readWorld(r); }
        }
        enterWorld(world);
        CountDownLatch left = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            running = false;
            try { left.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) {}
        }));
        while (running && !GLFW.glfwWindowShouldClose(window)) {
            long start = System.nanoTime();
            tick();
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
        leaveWorld();
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
        left.countDown();
        System.exit(0);
    }

    /** Loads the mods, then opens the window. */
    public static Minecraft boot(File gameDir) throws Exception {
        Minecraft mc = new Minecraft(gameDir);
        loadMods();
        openWindow();
        return mc;
    }

    public static WorldFile readWorld(Reader r) { return new Gson().fromJson(r, WorldFile.class); }

    // ---- mods ----

    private static void loadMods() throws Exception {
        List<Class<?>> subscribers = new ArrayList<>();
        for (Map.Entry<String, URL> mod : ModList.get().declared().entrySet()) {
            for (Class<?> cls : classesBeside(mod.getValue())) {
                Mod m = cls.getAnnotation(Mod.class);
                if (m != null && m.value().equals(mod.getKey()) && Arrays.asList(m.dist()).contains(Dist.CLIENT)) {
                    construct(cls, ModList.get().getContainer(mod.getKey()));
                }
                // Only @EventBusSubscriber classes whose dist list names CLIENT are registered,
                // and all of them go onto the one BUS, where NeoForge splits mod-bus and game-bus
                // subscribers.
                EventBusSubscriber s = cls.getAnnotation(EventBusSubscriber.class);
                if (s != null && Arrays.asList(s.value()).contains(Dist.CLIENT) && !subscribers.contains(cls)) subscribers.add(cls);
            }
        }
        for (Class<?> cls : subscribers) BUS.register(cls);
        BUS.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
    }

    private static void construct(Class<?> cls, ModContainer container) throws Exception {
        // The first public constructor is used, and any parameter other than IEventBus,
        // ModContainer or Dist gets null; NeoForge instead requires a single public constructor
        // and rejects unsupported parameter types.
        Constructor<?> c = cls.getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        Parameter[] ps = c.getParameters();
        for (int i = 0; i < ps.length; i++) {
            Class<?> t = ps[i].getType();
            args[i] = t == IEventBus.class ? BUS : t == ModContainer.class ? container : t == Dist.class ? Dist.CLIENT : null;
        }
        c.newInstance(args);
    }

    /** Every class in the class-path entry that holds this mods.toml. */
    private static List<Class<?>> classesBeside(URL modsToml) throws Exception {
        List<String> names = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(new File(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI()))) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> out = new ArrayList<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (String n : names) {
            if (n.contains("module-info")) continue;
            out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
        }
        return out;
    }

    // ---- window and input ----

    private static void openWindow() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW cannot start (no display?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft (stand-in host)", 0, 0);
        if (window == 0) throw new IllegalStateException("cannot open the GLFW window");
        GLFW.glfwSetKeyCallback(window, Main::onKey);
        GLFW.glfwSetCharCallback(window, Main::onChar);
        GLFW.glfwSetMouseButtonCallback(window, Main::onMouseButton);
        GLFW.glfwSetCursorPosCallback(window, Main::onCursorPos);
        GLFW.glfwSetScrollCallback(window, Main::onScroll);
        GLFW.glfwShowWindow(window);
        GLFW.glfwFocusWindow(window);
        Minecraft.getInstance().setWindow(new Window(window, WIDTH, HEIGHT));
    }

    private static double guiScale() { return Minecraft.getInstance().getWindow().getGuiScale(); }

    public static void onKey(long win, int key, int scancode, int action, int mods) {
        if (action == GLFW.GLFW_RELEASE) return;
        Minecraft mc = Minecraft.getInstance();
        if (key == GLFW.GLFW_KEY_F2 && action == GLFW.GLFW_PRESS) { screenshot(); return; }
        // With no screen open, Esc goes to openConfigScreen, where Minecraft would open its pause
        // menu.
        if (mc.screen != null) mc.screen.keyPressed(key, scancode, mods);
        else if (key == GLFW.GLFW_KEY_ESCAPE && action == GLFW.GLFW_PRESS) openConfigScreen();
    }

    public static void onChar(long win, int codepoint) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.charTyped((char) codepoint, 0);
    }

    public static void onMouseButton(long win, int button, int action, int mods) {
        Minecraft mc = Minecraft.getInstance();
        double x = mouseX / guiScale(), y = mouseY / guiScale();
        if (action == GLFW.GLFW_PRESS) {
            heldButton = button;
            if (mc.screen != null) mc.screen.mouseClicked(x, y, button);
        } else if (action == GLFW.GLFW_RELEASE) {
            heldButton = -1;
            if (mc.screen != null) mc.screen.mouseReleased(x, y, button);
        }
    }

    public static void onCursorPos(long win, double x, double y) {
        double dx = (x - mouseX) / guiScale(), dy = (y - mouseY) / guiScale();
        mouseX = x; mouseY = y;
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) return;
        mc.screen.mouseMoved(x / guiScale(), y / guiScale());
        if (heldButton >= 0) mc.screen.mouseDragged(x / guiScale(), y / guiScale(), heldButton, dx, dy);
    }

    public static void onScroll(long win, double dx, double dy) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.mouseScrolled(mouseX / guiScale(), mouseY / guiScale(), dx, dy);
    }

    /** Esc with no screen open: the stand-in for Mods list > Config. */
    private static void openConfigScreen() {
        for (ModContainer c : ModList.get().containers()) {
            var factory = c.getCustomExtension(IConfigScreenFactory.class);
            if (factory.isPresent()) { Minecraft.getInstance().setScreen(factory.get().createScreen(c, null)); return; }
        }
    }

    // ---- the world ----

    public static void enterWorld(WorldFile w) {
        ClientLevel level = new ClientLevel(w.simulationDistance);
        for (int[] b : w.blocks) {
            int[] to = b.length >= 6 ? new int[]{b[3], b[4], b[5]} : b;
            for (int x = Math.min(b[0], to[0]); x <= Math.max(b[0], to[0]); x++)
                for (int y = Math.min(b[1], to[1]); y <= Math.max(b[1], to[1]); y++)
                    for (int z = Math.min(b[2], to[2]); z <= Math.max(b[2], to[2]); z++)
                        level.solidBlocks.add(new BlockPos(x, y, z));
        }
        for (Glue g : w.glues) level.entities.add(new HoneyGlueEntity(UUID.fromString(g.uuid), box(g.box)));
        for (Sub s : w.subLevels) level.subLevels.add(new SubLevel(box(s.box), new Vec3(s.offset[0], s.offset[1], s.offset[2])));
        LocalPlayer player = new LocalPlayer(level, new Vec3(w.x, w.y, w.z), w.yaw, w.pitch);
        Minecraft.getInstance().enterWorld(level, player, new IntegratedServer(w.levelName, level),
                w.server != null ? new ServerData(w.server, w.server) : null);
    }

    private static AABB box(double[] b) { return new AABB(b[0], b[1], b[2], b[3], b[4], b[5]); }

    /** Leaves the world (player and level null) and ticks once so the mods can save. */
    public static void leaveWorld() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.leaveWorld();
        tick();
    }

    /** One game tick: input, movement, the mods' tick, the frame. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (window != 0) GLFW.glfwPollEvents();
        if (mc.screen == null && mc.player != null && window != 0) movePlayer(mc.player);
        // Only the Post phase of ClientTickEvent is posted; Minecraft also posts Pre before the
        // tick.
        BUS.post(new ClientTickEvent.Post());
        Outliner.getInstance().tickOutlines();
        paint(mc);
    }

    private static boolean down(int key) { return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS; }

    /**
     * Arrow keys turn the view, and WASD, Space and left Shift add SPEED times the summed
     * direction to the position, with no mouse look or physics; W with D moves about 0.42 blocks a
     * tick, since the two unit vectors sum to length √2.
     */
    private static void movePlayer(LocalPlayer p) {
        if (down(GLFW.GLFW_KEY_LEFT)) p.yRot -= TURN;
        if (down(GLFW.GLFW_KEY_RIGHT)) p.yRot += TURN;
        if (down(GLFW.GLFW_KEY_UP)) p.xRot = (float) Math.max(-90, p.xRot - TURN);
        if (down(GLFW.GLFW_KEY_DOWN)) p.xRot = (float) Math.min(90, p.xRot + TURN);
        double yaw = Math.toRadians(p.yRot);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double mx = 0, my = 0, mz = 0;
        if (down(GLFW.GLFW_KEY_W)) { mx += fx; mz += fz; }
        if (down(GLFW.GLFW_KEY_S)) { mx -= fx; mz -= fz; }
        if (down(GLFW.GLFW_KEY_D)) { mx -= fz; mz += fx; }
        if (down(GLFW.GLFW_KEY_A)) { mx += fz; mz -= fx; }
        if (down(GLFW.GLFW_KEY_SPACE)) my += 1;
        if (down(GLFW.GLFW_KEY_LEFT_SHIFT)) my -= 1;
        if (mx != 0 || my != 0 || mz != 0) p.setPos(p.position().add(mx * SPEED, my * SPEED, mz * SPEED));
    }

    // ---- the frame ----

    private static void paint(Minecraft mc) {
        Window w = mc.getWindow();
        BufferedImage img = new BufferedImage(w.getGuiScaledWidth(), w.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(img, w.getGuiScale(), w.getHeight());
        g.fill(0, 0, img.getWidth(), img.getHeight(), 0xFF5A7DB0);
        if (mc.player != null) {
            Vec3 p = mc.player.position();
            g.drawString(mc.font, String.format("XYZ %.1f / %.1f / %.1f  yaw %.0f pitch %.0f", p.x, p.y, p.z, mc.player.yRot, mc.player.xRot), 2, 2, 0xFFFFFF);
            g.fill(img.getWidth() / 2 - 4, img.getHeight() / 2, img.getWidth() / 2 + 5, img.getHeight() / 2 + 1, 0xFFFFFFFF);
            g.fill(img.getWidth() / 2, img.getHeight() / 2 - 4, img.getWidth() / 2 + 1, img.getHeight() / 2 + 5, 0xFFFFFFFF);
        }
        mc.gui.render(g, mc.font);
        if (mc.screen != null) {
            mc.screen.render(g, (int) (mouseX / w.getGuiScale()), (int) (mouseY / w.getGuiScale()), 0);
            RenderSystem.disableScissor();
        }
        frame = img;
    }

    public static BufferedImage frame() { return frame; }

    /** F2: the last frame at window size, as screenshots/<time>.png under the game directory. */
    public static Path screenshot() {
        Minecraft mc = Minecraft.getInstance();
        try {
            Path dir = mc.gameDirectory.toPath().resolve("screenshots");
            Files.createDirectories(dir);
            // File names carry milliseconds here, where Minecraft names by seconds and adds a
            // counter when the name is taken.
            Path file = dir.resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS")) + ".png");
            Window w = mc.getWindow();
            // The shot is the last GUI-scaled frame stretched to window size with fast scaling,
            // not a read-back of the rendered framebuffer.
            BufferedImage big = new BufferedImage(w.getWidth(), w.getHeight(), BufferedImage.TYPE_INT_RGB);
            big.getGraphics().drawImage(frame.getScaledInstance(w.getWidth(), w.getHeight(), Image.SCALE_FAST), 0, 0, null);
            ImageIO.write(big, "png", file.toFile());
            mc.gui.addChat(Component.literal("Saved screenshot as " + file.getFileName()));
            return file;
        } catch (Exception e) {
            mc.gui.addChat(Component.literal("Couldn't save screenshot: " + e));
            return null;
        }
    }
}
