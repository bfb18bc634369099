// Stand-in for NeoForge's ModContainer (stubs/ host): a mod's configs and extension points.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId) { this.modId = modId; }
    public String getModId() { return modId; }

    /** Loads config/<modid>-<type>.toml, writing it with the defaults when it is missing. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(type, spec);
        spec.load(configFile(type));
    }

    public Path configFile(ModConfig.Type type) {
        // Every type resolves under config/ here, while NeoForge keeps SERVER configs in each
        // world's serverconfig folder.
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(modId + "-" + type.extension() + ".toml");
    }

    public Map<ModConfig.Type, ModConfigSpec> getConfigs() { return configs; }

    public <T> void registerExtensionPoint(Class<T> type, T extension) { extensions.put(type, extension); }
    public <T> Optional<T> getCustomExtension(Class<T> type) { return Optional.ofNullable(type.cast(extensions.get(type))); }
}
