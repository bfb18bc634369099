// Stand-in for Minecraft's GuiGraphics (stubs/ host): paints fills and text into an ARGB image of the
// GUI-scaled size, clipped to RenderSystem's scissor box.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;

/**
 * Draws fills and text into a BufferedImage in GUI pixels rather than through Minecraft's render
 * pipeline; text gets no drop shadow, and each character takes the same fixed advance in a
 * monospaced AWT font instead of Minecraft's per-glyph widths.
 */
public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private final BufferedImage image;
    private final double guiScale;
    private final int windowHeight;

    public GuiGraphics(BufferedImage image, double guiScale, int windowHeight) {
        this.image = image; this.guiScale = guiScale; this.windowHeight = windowHeight;
    }

    public BufferedImage image() { return image; }
    public int guiWidth() { return image.getWidth(); }
    public int guiHeight() { return image.getHeight(); }

    private Graphics2D begin() {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        int[] s = RenderSystem.getScissor();
        if (s != null) {
            int x0 = (int) Math.floor(s[0] / guiScale), x1 = (int) Math.ceil((s[0] + s[2]) / guiScale);
            int y0 = (int) Math.floor((windowHeight - s[1] - s[3]) / guiScale), y1 = (int) Math.ceil((windowHeight - s[1]) / guiScale);
            g.setClip(new Rectangle(x0, y0, x1 - x0, y1 - y0));
        }
        return g;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Graphics2D g = begin();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        g.dispose();
    }

    /** Text colours without alpha bits draw opaque. Returns the x after the text. */
    public int drawString(Font font, String text, int x, int y, int color) {
        String s = Font.strip(text);
        Graphics2D g = begin();
        g.setFont(AWT_FONT);
        g.setColor(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        int cx = x;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            g.drawString(new String(Character.toChars(cp)), cx, y + 7);
            cx += Font.ADVANCE; i += Character.charCount(cp);
        }
        g.dispose();
        return cx;
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, String text, int cx, int y, int color) { drawString(font, text, cx - font.width(text) / 2, y, color); }
}
