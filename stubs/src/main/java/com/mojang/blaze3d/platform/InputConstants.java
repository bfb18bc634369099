// Stand-in for Mojang's InputConstants (stubs/ host): key codes, which are GLFW's.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {}
    public static final int KEY_V = GLFW.GLFW_KEY_V;
}
