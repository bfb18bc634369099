// Stand-in for NeoForge's ModList (stubs/ host): the mods declared by every META-INF/neoforge.mods.toml
// on the class path, and the containers of the loaded ones.
package net.neoforged.fml;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModList {
    private static ModList instance;
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    /** Mod id → the class-path entry (URL of its mods.toml) that declares it. */
    private final Map<String, URL> declared = new LinkedHashMap<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) declared.put(m.group(1), url);
                }
            }
        } catch (Exception e) { throw new IllegalStateException("cannot read mods.toml files", e); }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    /**
     * Here a mod counts as loaded when any mods.toml on the class path declares it, while NeoForge
     * checks the mods it actually loaded.
     */
    public boolean isLoaded(String modId) { return declared.containsKey(modId); }
    public List<String> ids() { return new ArrayList<>(declared.keySet()); }
    public Map<String, URL> declared() { return declared; }

    public ModContainer getContainer(String modId) { return containers.computeIfAbsent(modId, ModContainer::new); }
    public List<ModContainer> containers() { return new ArrayList<>(containers.values()); }
}
