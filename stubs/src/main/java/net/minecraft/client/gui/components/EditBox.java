// Stand-in for Minecraft's EditBox (stubs/ host): a one-line text field with a cursor. It takes
// characters and Backspace, Delete, Left, Right, Home and End while focused, and shows the part of
// the text around the cursor. A left click on it places the cursor; the focus is the screen's
// (Screen.setFocused) or setFocused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int cursor, displayPos;

    public EditBox(Font font, int x, int y, int w, int h, Component message) { super(x, y, w, h, message); }

    public String getValue() { return value; }
    public void setValue(String v) { value = v; cursor = v.length(); }

    @Override public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || !visible || c < ' ' || c == 127 || c == '§') return false;
        value = value.substring(0, cursor) + c + value.substring(cursor);
        cursor++;
        return true;
    }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!isFocused() || !visible) return false;
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; } }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1); }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** The shown text starts at displayPos, moved just enough to keep the cursor inside the box. */
    private String shown() {
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > width - 8) displayPos++;
        return font.plainSubstrByWidth(value.substring(displayPos), width - 8);
    }

    @Override public void onClick(double mx, double my) {
        cursor = displayPos + font.plainSubstrByWidth(shown(), (int) mx - getX() - 4).length();
    }

    @Override protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        String shown = shown();
        int ty = getY() + (height - 8) / 2;
        g.drawString(font, shown, getX() + 4, ty, 0xE0E0E0);
        if (isFocused()) {
            int cx = getX() + 4 + font.width(value.substring(displayPos, cursor));
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) {}
}
