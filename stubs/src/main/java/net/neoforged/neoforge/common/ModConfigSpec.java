// Stand-in for NeoForge's ModConfigSpec (stubs/ host): boolean values kept in a plain "key = value" TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModConfigSpec {
    private final List<BooleanValue> values;
    private Path file;

    private ModConfigSpec(List<BooleanValue> values) { this.values = Collections.unmodifiableList(values); }
    public List<BooleanValue> getValues() { return values; }

    /** Reads the file into the values; a missing file is written with the defaults. */
    public void load(Path file) {
        this.file = file;
        try {
            if (!Files.exists(file)) { save(); return; }
            // Plain key = value lines only, with no sections. An unparseable value becomes false,
            // while NeoForge corrects invalid values to their default.
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] kv = line.split("=", 2);
                if (kv.length < 2 || line.trim().startsWith("#")) continue;
                for (BooleanValue v : values) if (v.key.equals(kv[0].trim())) v.value = Boolean.parseBoolean(kv[1].trim());
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void save() {
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        for (BooleanValue v : values) sb.append(v.key).append(" = ").append(v.value).append('\n');
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();

        public BooleanValue define(String key, boolean defaultValue) {
            BooleanValue v = new BooleanValue(key, defaultValue);
            values.add(v);
            return v;
        }
        public ModConfigSpec build() { return new ModConfigSpec(new ArrayList<>(values)); }
    }

    public static class BooleanValue {
        private final String key;
        private boolean value;

        BooleanValue(String key, boolean defaultValue) { this.key = key; this.value = defaultValue; }
        public String getKey() { return key; }
        /**
         * Returns the default before load, while NeoForge's get throws until the config is loaded.
         */
        public Boolean get() { return value; }
        public void set(Boolean v) { value = v; }
    }
}
