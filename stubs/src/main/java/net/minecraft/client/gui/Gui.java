// Stand-in for Minecraft's HUD (stubs/ host): keeps the chat lines and the overlay (action bar) message.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Gui {
    public final List<String> chat = new ArrayList<>();
    public String overlayMessage;
    public int overlayTicks;

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessage = message.getString(); overlayTicks = 60; }
    public void addChat(Component message) { chat.add(message.getString()); }

    /** Paints the last chat lines bottom-left and the overlay message above the centre bottom. */
    public void render(GuiGraphics g, Font font) {
        int h = g.guiHeight();
        List<String> last = chat.subList(Math.max(0, chat.size() - 10), chat.size());
        for (int i = 0; i < last.size(); i++) {
            int y = h - 40 - (last.size() - i) * 9;
            g.fill(2, y - 1, 322, y + 8, 0x80000000);
            g.drawString(font, last.get(i), 4, y, 0xFFFFFF);
        }
        if (overlayMessage != null && overlayTicks > 0) {
            g.drawCenteredString(font, overlayMessage, g.guiWidth() / 2, h - 68, 0xFFFFFF);
            overlayTicks--;
        }
    }
}
