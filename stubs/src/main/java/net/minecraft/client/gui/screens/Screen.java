// Stand-in for Minecraft's Screen (stubs/ host): holds widgets, draws them and hands them the input the
// host routes to it. A click goes to the first child that takes it, which gets the focus; a left drag
// and its release go to that child; keys and characters go to the focused child; Esc closes.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps its widgets in the render and input lists and routes clicks, drags, keys and characters to
 * them as Minecraft's screen does, but with less behaviour: Esc closes without asking
 * shouldCloseOnEsc, Tab does not move the focus, render draws no background first, and
 * renderBackground is a flat translucent fill instead of Minecraft's backdrop.
 */
public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging, initialized;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft mc, int width, int height) {
        this.minecraft = mc; this.font = mc.font; this.width = width; this.height = height;
        if (!initialized) init(); else rebuildWidgets();
        initialized = true;
    }

    protected void init() {}
    protected void rebuildWidgets() { clearWidgets(); focused = null; init(); }
    protected void clearWidgets() { renderables.clear(); children.clear(); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget); children.add(widget); return widget;
    }

    public void render(GuiGraphics g, int mx, int my, float pt) {
        for (Renderable r : renderables) r.render(g, mx, my, pt);
    }

    public void renderBackground(GuiGraphics g, int mx, int my, float pt) { g.fill(0, 0, width, height, 0xA0101010); }

    public GuiEventListener getFocused() { return focused; }
    public void setFocused(GuiEventListener child) {
        if (focused != null && focused != child) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }

    public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener c : new ArrayList<>(children)) {
            if (c.mouseClicked(x, y, button)) {
                setFocused(c);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double x, double y, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(x, y, button);
        }
        return false;
    }

    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(x, y, button, dx, dy);
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener c : new ArrayList<>(children)) if (c.isMouseOver(x, y) && c.mouseScrolled(x, y, scrollX, scrollY)) return true;
        return false;
    }

    public void mouseMoved(double x, double y) {}

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return focused != null && focused.keyPressed(key, scanCode, modifiers);
    }

    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }

    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
    public void removed() {}
}
