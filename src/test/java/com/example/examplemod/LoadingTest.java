/*
 * Checks that the open key is registered, and that two real presses of V open the mod screen and
 * then close it.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import net.minecraft.client.main.Main;
import com.example.examplemod.ooowakaka.HoneyGlueScreen;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class LoadingTest {
    @Test
    void modLoadsAndVOpensTheScreen() throws Exception {
        // A floor of blocks at y 64 under the player, who stands at y 65.
        Game.enter("{\"blocks\":[[-5,64,-5,5,64,5]],\"y\":65}");
        assertTrue(Main.KEY_MAPPINGS.stream().anyMatch(k -> k.getName().equals("key.honeyglue.open")));
        Game.press(KeyEvent.VK_V, GLFW.GLFW_KEY_V);
        assertTrue(Game.mc().screen instanceof HoneyGlueScreen);
        Game.press(KeyEvent.VK_V, GLFW.GLFW_KEY_V);
        assertEquals(null, Game.mc().screen);
    }
}
