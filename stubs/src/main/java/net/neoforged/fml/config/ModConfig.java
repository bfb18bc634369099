// Stand-in for NeoForge's ModConfig (stubs/ host): the config kinds.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;
        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
