// Stand-in for Mojang's Window (stubs/ host): the GLFW window handle, its size and the GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle;
    private final int width, height;

    public Window(long handle, int width, int height) { this.handle = handle; this.width = width; this.height = height; }
    public long getWindow() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /** The largest whole scale that leaves the GUI at least 320 x 240. */
    public double getGuiScale() {
        int s = 1;
        while (width / (s + 1) >= 320 && height / (s + 1) >= 240) s++;
        return s;
    }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / getGuiScale()); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / getGuiScale()); }
}
