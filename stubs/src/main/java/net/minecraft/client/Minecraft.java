// Stand-in for Minecraft's client (stubs/ host): the game directory, the world and player, the open
// screen, the window and the HUD. The start (net.minecraft.client.main.Main) fills it in.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private Window window = new Window(0, 854, 480);
    private ServerData currentServer;
    private IntegratedServer server;

    public Minecraft(File gameDirectory) { this.gameDirectory = gameDirectory; instance = this; }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft(new File("run"));
        return instance;
    }

    public Window getWindow() { return window; }
    public void setWindow(Window window) { this.window = window; }

    /** Joins a world: a server address makes it a multiplayer world, else it is a single-player one. */
    public void enterWorld(ClientLevel level, LocalPlayer player, IntegratedServer server, ServerData currentServer) {
        this.level = level; this.player = player; this.server = server; this.currentServer = currentServer;
    }

    /** Player and level go; the server stays until the next world, so the tick after leaving still knows it. */
    public void leaveWorld() { level = null; player = null; }

    public ServerData getCurrentServer() { return currentServer; }
    public boolean hasSingleplayerServer() { return server != null && currentServer == null; }
    public IntegratedServer getSingleplayerServer() { return hasSingleplayerServer() ? server : null; }
    /** The server the client's packets reach: the integrated one, or the stand-in for the remote one. */
    public IntegratedServer getServer() { return server; }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
