// Stand-in for Minecraft's KeyMapping (stubs/ host): down while its key is held in the game window.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int key, String category) { this.name = name; this.key = key; }
    public String getName() { return name; }

    public boolean isDown() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        return window != 0 && GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }
}
