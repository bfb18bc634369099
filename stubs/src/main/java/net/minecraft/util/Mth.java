// Stand-in for Minecraft's Mth (stubs/ host): the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    /** Maps v from [a1, b1] onto [a2, b2] linearly. */
    public static double map(double v, double a1, double b1, double a2, double b2) { return lerp((v - a1) / (b1 - a1), a2, b2); }
}
