/*
 * Scans the mod's main sources for quoted translation keys and checks that each one resolves to
 * text. It also checks that a key taking format arguments puts both numbers into its text.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class LangTest {
    /**
     * Group 1 is the key without quotes: one of the listed prefixes, then .honeyglue., then a
     * dotted suffix, or the exact key-category key.
     */
    private static final Pattern KEY = Pattern.compile(
            "\"((?:chat|label|tab|btn|popup|unit|keybind|key)\\.honeyglue\\.[\\w.]+|key\\.categories\\.honeyglue)\"");

    @Test
    void everyKeyTheSourceUsesHasAText() throws Exception {
        // Climbs up from the working directory until src/main/java exists below it, so the scan
        // works from the project root or from a subdirectory.
        Path dir = Path.of("").toAbsolutePath();
        while (!Files.isDirectory(dir.resolve("src/main/java"))) dir = dir.getParent();
        // This config key does not match KEY, so it is seeded by hand.
        Set<String> keys = new TreeSet<>(Set.of("honeyglue.configuration.someToggle"));
        try (Stream<Path> s = Files.walk(dir.resolve("src/main/java"))) {
            for (Path f : s.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = KEY.matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // Fails if a change to the pattern or the path makes the scan find only a few keys.
        assertTrue(keys.size() > 60, "scan found " + keys);
        // translatable gives back the key itself when no text exists, so equality means the text
        // is missing.
        for (String k : keys) assertNotEquals(k, Component.translatable(k).getString(), "no text for " + k);
        String sim = Component.translatable("chat.honeyglue.sim_distance", 8, 124).getString();
        assertTrue(sim.contains("8") && sim.contains("124"), sim);
    }
}
