// Stand-in for Mojang's RenderSystem (stubs/ host): only the scissor box, in window pixels from the bottom left.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}
    private static int[] scissor;

    public static void enableScissor(int x, int y, int w, int h) { scissor = new int[]{x, y, w, h}; }
    public static void disableScissor() { scissor = null; }
    /** {x, y, w, h} or null when off. */
    public static int[] getScissor() { return scissor; }
}
