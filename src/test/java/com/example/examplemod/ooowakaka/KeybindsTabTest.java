package com.example.examplemod.ooowakaka;

import static com.example.examplemod.ooowakaka.SettingsTabTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.lwjgl.glfw.GLFW.*;

import com.example.examplemod.Game;
import java.util.List;
import org.junit.jupiter.api.Test;

class KeybindsTabTest {
    // Rows 18 high with 1 between from y 36; the key button ends at x 375, the "x" of a bound row is x 298..308.
    @Test
    void capturesKeyWithModifiersAndMouseButtonAndClears() throws Exception {
        Game.enter(WORLD);
        open(2);
        click(370, 102, 0); // bind-all, 4th row: listening
        key(GLFW_KEY_K, GLFW_MOD_CONTROL);
        assertEquals(List.of(GLFW_KEY_K, GLFW_MOD_CONTROL), List.of(HoneyGluePet.getBindAllKey(), HoneyGluePet.getBindAllModifiers()));
        click(370, 121, 0); // text place, 5th row
        click(200, 150, GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(-1 - GLFW_MOUSE_BUTTON_RIGHT, HoneyGluePet.getTextPlaceKey());
        click(303, 102, 0); // the "x" of bind-all
        assertEquals(-256, HoneyGluePet.getBindAllKey());
    }
}
