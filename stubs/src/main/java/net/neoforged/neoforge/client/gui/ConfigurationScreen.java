// Stand-in for NeoForge's generated config screen (stubs/ host): one toggle button per config value,
// labelled from <modid>.configuration.<key>; closing it writes the files and returns to the parent.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container; this.parent = parent;
    }

    @Override protected void init() {
        int y = 40;
        // Only boolean values appear here, as toggle buttons on one page, while NeoForge's screen
        // first lists each config type and handles other value kinds too.
        for (ModConfigSpec spec : container.getConfigs().values()) {
            for (ModConfigSpec.BooleanValue v : spec.getValues()) {
                addRenderableWidget(Button.builder(label(v), b -> { v.set(!v.get()); b.setMessage(label(v)); })
                        .bounds(width / 2 - 100, y, 200, 20).build());
                y += 24;
            }
        }
    }

    private Component label(ModConfigSpec.BooleanValue v) {
        String name = Component.translatable(container.getModId() + ".configuration." + v.getKey()).getString();
        return Component.literal(name + ": " + (v.get() ? "ON" : "OFF"));
    }

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        g.drawCenteredString(font, title.getString(), width / 2, 15, 0xFFFFFF);
        super.render(g, mx, my, pt);
    }

    @Override public void onClose() {
        container.getConfigs().values().forEach(ModConfigSpec::save);
        minecraft.setScreen(parent);
    }
}
