/*
 * Tests the storage layer directly. Settings and patterns survive a save and a load, and a corrupt
 * settings file gives the defaults. Binding trees with nested folders are written to a file chosen
 * by the world or server name. Older list-shaped files, and entries with bad UUIDs, load without
 * failing. Each test calls Game.enter first, so storage works in an emptied game directory for a
 * known world.
 */
package com.example.examplemod.ooowakaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.Game;
import com.example.examplemod.ooowakaka.HoneyGluePet.BoundGlueInfo;
import com.example.examplemod.ooowakaka.HoneyGluePet.FolderNode;
import com.example.examplemod.ooowakaka.HoneyGlueStorage.PatternData;
import com.example.examplemod.ooowakaka.HoneyGlueStorage.Settings;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class HoneyGlueStorageTest {
    /**
     * Random on each run; the tests only compare these values with themselves.
     */
    private static final UUID A = UUID.randomUUID(), B = UUID.randomUUID();

    private static Path bindings(String name) { return Game.DIR.resolve("honeyglue/bindings/" + name + ".json"); }

    @Test
    void settingsAndPatternsRoundTrip() throws Exception {
        // enter empties the directory, so there is no settings file and loading must give the
        // defaults.
        Game.enter("{}");
        assertEquals(Settings.defaults(), HoneyGlueStorage.loadSettings());
        // A full settings record; equality after the reload means every field is both written and
        // read back.
        Settings s = new Settings(false, true, false, true, 7, true, 9, 65, 2, 66, 1, 67, 4, 0xFF112233, 11, 12,
                false, 3, 4, 6, true, 5, true, 68, 2, true, false, true, 69, 1, 70, 2, false, true, 71, 3, 13,
                72, 4, true, "图案-1", 73, 5);
        HoneyGlueStorage.saveSettings(s);
        assertEquals(s, HoneyGlueStorage.loadSettings());
        // Malformed JSON is treated the same as no file.
        Files.writeString(Game.DIR.resolve("config/honeyglue_settings.json"), "{broken");
        assertEquals(Settings.defaults(), HoneyGlueStorage.loadSettings());

        List<PatternData> p = List.of(new PatternData("图案-1", List.of(new BlockPos(1, -2, 3), new BlockPos(0, 5, -7))));
        HoneyGlueStorage.savePatterns(p);
        // The patterns file is pretty-printed with a space after each colon; other tests match
        // text in that layout.
        assertTrue(Files.readString(Game.DIR.resolve("config/honeyglue_patterns.json")).contains("\"x\": 1"));
        assertEquals(p, HoneyGlueStorage.loadPatterns());
    }

    @Test
    void bindingsTreePerWorldAndServer() throws Exception {
        // One glue at the root and one two folders deep, so the test shows that nesting survives.
        FolderNode root = new FolderNode("");
        BoundGlueInfo a = new BoundGlueInfo("蜂蜜胶-1", A, new Vec3(1.5, 64, -2.5), new Vec3(2, 3, 4));
        BoundGlueInfo b = new BoundGlueInfo("b", B, new Vec3(0, 70, 0), new Vec3(1, 1, 1));
        root.glues.put(a.name(), a);
        FolderNode sub = new FolderNode("f"), subsub = new FolderNode("g");
        root.subs.put("f", sub);
        sub.subs.put("g", subsub);
        subsub.glues.put("b", b);

        // "My World" maps to the file sp_My_World.
        Game.enter("{\"levelName\":\"My World\"}");
        HoneyGlueStorage.saveBindings(root, B);
        assertTrue(Files.exists(bindings("sp_My_World")));
        HoneyGlueStorage.LoadResult r = HoneyGlueStorage.loadBindings();
        assertEquals(Map.of("蜂蜜胶-1", a), r.root().glues);
        assertEquals(Map.of("b", b), r.root().subs.get("f").subs.get("g").glues);
        assertEquals(B, r.selectedUuid());

        // A server world uses mp_host_25565, with ':' turned into '_'.
        Game.enter("{\"server\":\"host:25565\"}");
        // A null selection is saved and comes back as null.
        HoneyGlueStorage.saveBindings(root, null);
        assertTrue(Files.exists(bindings("mp_host_25565")));
        r = HoneyGlueStorage.loadBindings();
        assertEquals(Map.of("b", b), r.root().subs.get("f").subs.get("g").glues);
        assertNull(r.selectedUuid());
    }

    @Test
    void oldListFormatAndBadUuids() throws Exception {
        Game.enter("{\"levelName\":\"w\"}");
        Files.createDirectories(bindings("sp_w").getParent());
        // Older format with a flat list under "bindings". The entry without a size loads with size
        // (1, 1, 1), while the entry with a bad UUID and the bad selection are dropped.
        Files.writeString(bindings("sp_w"), "{\"bindings\":[{\"name\":\"a\",\"uuid\":\"" + A
                + "\",\"cx\":1,\"cy\":2,\"cz\":3},{\"name\":\"bad\",\"uuid\":\"nope\"}],\"selectedUuid\":\"nope\"}");
        HoneyGlueStorage.LoadResult r = HoneyGlueStorage.loadBindings();
        assertEquals(Map.of("a", new BoundGlueInfo("a", A, new Vec3(1, 2, 3), new Vec3(1, 1, 1))), r.root().glues);
        assertNull(r.selectedUuid());

        // Tree format with the bad entry first: only the valid glue is kept, and a valid selection
        // still loads.
        Files.writeString(bindings("sp_w"), "{\"root\":{\"glues\":[{\"name\":\"bad\",\"uuid\":\"nope\"},{\"name\":\"a\",\"uuid\":\""
                + A + "\"}]},\"selectedUuid\":\"" + A + "\"}");
        r = HoneyGlueStorage.loadBindings();
        assertEquals(List.of("a"), List.copyOf(r.root().glues.keySet()));
        assertEquals(A, r.selectedUuid());
    }
}
