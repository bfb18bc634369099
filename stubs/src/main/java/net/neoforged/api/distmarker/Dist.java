// Stand-in for NeoForge's Dist (stubs/ host).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
