/*
 * Persists three kinds of client-side data as pretty-printed JSON through Gson: one global
 * settings record, a per-world tree of named glue bindings grouped into nested folders, and a list
 * of saved patterns made of block offsets. Each loader returns defaults or an empty result when
 * its file is absent, and logs a warning instead of throwing when the file cannot be read. Each
 * saver writes a sibling ".tmp" file, moves it over the target atomically, and deletes the temp
 * file if anything fails. Binding files are keyed by the current server or singleplayer world, so
 * loading and saving them only make sense while connected.
 */
package com.example.examplemod.ooowakaka;

import com.example.examplemod.ooowakaka.HoneyGluePet.BoundGlueInfo;
import com.example.examplemod.ooowakaka.HoneyGluePet.FolderNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * 选择绑定持久化 —— 按服务器 / 单人世界分开保存 & 读取。
 * JSON 格式：{ "root": { "name": "", "subs": [ ... ], "glues": [ { "name": "roleA", "uuid": "...",
 * "cx":..., "cy":..., "cz":..., "sx":1, "sy":1, "sz":1 } ] }, "selectedUuid": "...", "version": 2 }
 * 文件名：mp_{服务器地址}.json 或 sp_{世界名}.json
 * 目录：{游戏目录}/honeyglue/bindings/
 */
public class HoneyGlueStorage {
    private static final Logger LOGGER   = LogUtils.getLogger();
    /**
     * One shared Gson instance reads and writes the settings, binding and pattern files.
     */
    private static final Gson   GSON     = new GsonBuilder().setPrettyPrinting().create();

    // ── 路径工具 ──

    private static Path gameDir() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    /**
     * Settings live under the game's config directory and are shared by every server and world,
     * unlike the binding files.
     */
    private static Path settingsFile() {
        return gameDir().resolve("config").resolve("honeyglue_settings.json");
    }

    // ── 设置持久化（与服务器无关） ──

    public record Settings(
            boolean enabled, boolean autoSelect, boolean follow, boolean allFollow, int followDistance,
            boolean autoAdd, int autoAddRange, int customKey, int customMods,
            int deleteKey, int deleteMods, int deselectKey, int deselectMods,
            int selectedColor, int hoveredColor, int passiveColor,
            boolean borderThick, int borderSelectedW, int borderHoveredW, int borderPassiveW,
            boolean selectedNotFollow, int snakeSpacing, boolean smoothRender,
            int bindAllKey, int bindAllMods,
            boolean renderSelected, boolean renderAll, boolean renderListed,
            int textPlaceKey, int textPlaceMods,
            int nextTextKey, int nextTextMods,
            boolean placeAnim, boolean renderFill,
            int deleteAllKey, int deleteAllMods, int deleteAllRange,
            int savePatternKey, int savePatternMods,
            boolean patternEnabled, String selectedPattern,
            int gatherAllKey, int gatherAllMods
    ) {
        /**
         * Arguments are positional and must follow the component order above. For example,
         * followDistance is 32, autoAddRange is 64 and deleteAllRange is 192. Adding a component
         * means inserting its default at the matching position here.
         */
        static Settings defaults() {
            return new Settings(
                    true, false, true, false, 32,
                    false, 64,
                    GLFW.GLFW_KEY_LEFT_ALT, 0,
                    HoneyGluePet.UNBOUND_KEY, 0,
                    GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_MOD_SHIFT,
                    0xFF00FF00, 0xFFFFD700, 0x50FF8C00,
                    true, 10, 5, 5, false,
                    1, false, HoneyGluePet.UNBOUND_KEY, 0, false, true, false,
                    HoneyGluePet.UNBOUND_KEY, 0,
                    HoneyGluePet.UNBOUND_KEY, 0,
                    true, false,
                    HoneyGluePet.UNBOUND_KEY, 0, 192,
                    HoneyGluePet.UNBOUND_KEY, 0,
                    false, "",
                    HoneyGluePet.UNBOUND_KEY, 0
            );
        }
    }

    public static Settings loadSettings() {
        Path file = settingsFile();
        if (!Files.exists(file)) return Settings.defaults();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // The stored keys are laid over defaults(), so keys missing from the JSON (an older
            // file, or an empty one) keep their default values.
            JsonObject s = GSON.toJsonTree(Settings.defaults()).getAsJsonObject();
            // If the stored value is not a JSON object, it is ignored and the defaults are
            // returned unchanged.
            JsonElement stored = JsonParser.parseReader(r);
            // Stored keys overwrite the default ones. Keys that match no component are copied into
            // s, but Gson skips them when mapping to the record.
            if (stored.isJsonObject()) stored.getAsJsonObject().entrySet().forEach(e -> s.add(e.getKey(), e.getValue()));
            // A stored value of the wrong type makes this throw, and the catch below then discards
            // the whole file in favour of defaults.
            return GSON.fromJson(s, Settings.class);
        } catch (Exception e) {
            LOGGER.warn("读取设置失败，使用默认值: {}", e.toString());
            return Settings.defaults();
        }
    }

    public static void saveSettings(Settings s) {
        Path file = settingsFile();
        // The temp file sits beside the target, e.g. honeyglue_settings.json.tmp, so the move
        // below stays within one directory.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(s, w);
            }
            // An atomic replace means a reader never sees a half-written file. If the file system
            // cannot move atomically, this throws, the catch removes the temp file, and the old
            // settings remain.
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LOGGER.error("保存设置失败: {}", e.toString());
            try { Files.deleteIfExists(tmp); } catch (Exception ignored) {}
        }
    }

    private static String safeName(String raw) {
        // Every character outside letters, digits, dot, underscore and hyphen becomes "_", so "My
        // World:1" becomes "My_World_1".
        return raw.replaceAll("[^a-zA-Z0-9._\\-]", "_");
    }

    /**
     * The multiplayer check comes first. With neither a server nor a singleplayer world, every
     * call shares the single key "unknown".
     */
    private static String serverKey() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getCurrentServer() != null) {
            String ip = mc.getCurrentServer().ip;
            // A server entry with no address is stored under the key "mp_lan".
            return "mp_" + safeName(ip != null ? ip : "lan");
        }
        if (mc.hasSingleplayerServer()) {
            return "sp_" + safeName(mc.getSingleplayerServer().getWorldData().getLevelName());
        }
        return "unknown";
    }

    private static Path bindingsDir() {
        return gameDir().resolve("honeyglue").resolve("bindings");
    }

    /**
     * For example, the key "sp_My_World" maps to bindings/sp_My_World.json.
     */
    private static Path bindingsFile(String key) {
        return bindingsDir().resolve(key + ".json");
    }

    // JSON 序列化用 FolderNode（树形结构），顶层包含 root + bindings + selected
    private static class BindingDTO {
        String name; String uuid;
        /**
         * Fields missing from the JSON keep these initial values, so an entry without sx, sy or sz
         * loads with a size of 1 on that axis.
         */
        double cx, cy, cz; double sx = 1, sy = 1, sz = 1;
    }
    private static class FolderDTO {
        /**
         * The lists start empty so serializeFolder can append to them directly. An explicit null
         * in the JSON still replaces them, which is why parseFolder checks for null.
         */
        String name; List<FolderDTO> subs = new ArrayList<>(); List<BindingDTO> glues = new ArrayList<>();
    }
    public record LoadResult(FolderNode root, UUID selectedUuid) {}
    private static class SaveData {
        /**
         * bindings holds the old flat list. It is only read, because saveBindings leaves it null
         * and Gson omits null fields by default.
         */
        FolderDTO root; List<BindingDTO> bindings; // legacy fallback
        /**
         * version is always written as 2, but loading picks the format only by whether root is
         * present.
         */
        String selectedUuid; int version = 2;
    }

    public static LoadResult loadBindings() {
        String key = serverKey();
        Path file = bindingsFile(key);
        if (!Files.exists(file)) return new LoadResult(new FolderNode(""), null);

        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // An empty file yields null here, and the resulting exception below ends in an empty
            // result.
            SaveData data = GSON.fromJson(r, SaveData.class);
            FolderNode root;
            if (data.root != null) {
                root = parseFolder(data.root);
            } else {
                // 兼容旧格式：bindings 列表
                root = new FolderNode("");
                if (data.bindings != null) {
                    for (var dto : data.bindings) {
                        try {
                            // Entries are keyed by name, so a later duplicate name replaces an
                            // earlier one. A missing or malformed uuid throws, and only that entry
                            // is skipped.
                            root.glues.put(dto.name, new BoundGlueInfo(dto.name, UUID.fromString(dto.uuid),
                                    new Vec3(dto.cx, dto.cy, dto.cz), new Vec3(dto.sx, dto.sy, dto.sz)));
                        } catch (Exception bad) { LOGGER.warn("跳过损坏条目: {} (uuid={})", dto.name, dto.uuid); }
                    }
                }
            }
            UUID selUuid = null;
            // A missing, empty or malformed selectedUuid leaves the selection null without failing
            // the load.
            if (data.selectedUuid != null && !data.selectedUuid.isEmpty()) {
                try { selUuid = UUID.fromString(data.selectedUuid); } catch (Exception ignored) {}
            }
            LOGGER.info("已加载 {} 条绑定 ({}): {}", root.totalGlueCount(), key, file);
            return new LoadResult(root, selUuid);
        } catch (Exception e) {
            LOGGER.warn("加载绑定失败 ({}): {}", key, e.toString());
            return new LoadResult(new FolderNode(""), null);
        }
    }

    /**
     * Rebuilds the tree recursively, depth first. A null folder name becomes "", and each bad glue
     * entry is logged and skipped on its own.
     */
    private static FolderNode parseFolder(FolderDTO dto) {
        FolderNode node = new FolderNode(dto.name != null ? dto.name : "");
        if (dto.subs != null) {
            for (var sd : dto.subs) {
                FolderNode child = parseFolder(sd);
                // Child folders are keyed by name, so two siblings with the same name collapse
                // into the later one.
                node.subs.put(child.name, child);
            }
        }
        if (dto.glues != null) {
            for (var d : dto.glues) {
                try {
                    node.glues.put(d.name, new BoundGlueInfo(d.name, UUID.fromString(d.uuid),
                            new Vec3(d.cx, d.cy, d.cz), new Vec3(d.sx, d.sy, d.sz)));
                } catch (Exception bad) { LOGGER.warn("跳过损坏条目: {} (uuid={})", d.name, d.uuid); }
            }
        }
        return node;
    }

    /**
     * Writes the whole tree under the current server key, mirroring loadBindings. This should be
     * called while the same world or server is active, or the data lands in another world's file.
     */
    public static void saveBindings(FolderNode root, UUID selectedUuid) {
        String key = serverKey();
        Path file = bindingsFile(key);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(bindingsDir());
            SaveData data = new SaveData();
            // Only the tree format is written. The legacy list stays null, so a file saved here
            // always loads through parseFolder.
            data.root = serializeFolder(root);
            data.selectedUuid = selectedUuid != null ? selectedUuid.toString() : null;
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
            LOGGER.info("已保存 {} 条绑定 ({}): {}", root.totalGlueCount(), key, file);
        } catch (Exception e) {
            LOGGER.error("保存绑定失败 ({}): {}", key, e.toString());
            try { Files.deleteIfExists(tmp); } catch (Exception ignored) {}
        }
    }

    /**
     * Mirrors parseFolder. Folders and glues are written in the iteration order of their maps,
     * with each glue's center and size split into separate x, y and z fields.
     */
    private static FolderDTO serializeFolder(FolderNode node) {
        FolderDTO dto = new FolderDTO();
        dto.name = node.name;
        for (FolderNode sub : node.subs.values()) dto.subs.add(serializeFolder(sub));
        for (BoundGlueInfo info : node.glues.values()) {
            BindingDTO d = new BindingDTO();
            d.name = info.name(); d.uuid = info.uuid().toString();
            d.cx = info.lastCenter().x; d.cy = info.lastCenter().y; d.cz = info.lastCenter().z;
            d.sx = info.size().x; d.sy = info.size().y; d.sz = info.size().z;
            dto.glues.add(d);
        }
        return dto;
    }

    // ── 图案持久化 ──
    public record PatternData(String name, List<BlockPos> offsets) {}

    /**
     * Patterns, like settings, are global and not tied to a server.
     */
    private static Path patternsFile() { return gameDir().resolve("config").resolve("honeyglue_patterns.json"); }

    public static List<PatternData> loadPatterns() {
        Path file = patternsFile();
        if (!Files.exists(file)) return new ArrayList<>();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // The file is read as untyped lists and maps. Gson turns JSON numbers into Double in
            // this mode, which is why offsets are read as Number and narrowed with intValue, e.g.
            // 2.0 becomes 2.
            List<Map<String,Object>> raw = GSON.fromJson(r, List.class);
            List<PatternData> list = new ArrayList<>();
            if (raw != null) for (var map : raw) {
                // A malformed pattern, such as one whose offset lacks x, throws here and is
                // skipped silently while the rest still load.
                try {
                    String name = (String)map.get("name");
                    ArrayList<BlockPos> offsets = new ArrayList<>();
                    @SuppressWarnings("unchecked")
                    List<Map<String,Number>> offList = (List<Map<String,Number>>)map.get("offsets");
                    if (offList != null) for (var o : offList) offsets.add(new BlockPos(o.get("x").intValue(), o.get("y").intValue(), o.get("z").intValue()));
                    list.add(new PatternData(name, offsets));
                } catch (Exception ignored) {}
            }
            return list;
        } catch (Exception e) { LOGGER.warn("读取图案失败: {}", e.toString()); return new ArrayList<>(); }
    }

    public static void savePatterns(List<PatternData> patterns) {
        Path file = patternsFile();
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            // The list is serialized by reflection, and loadPatterns expects each entry as a name
            // plus offsets made of x, y and z numbers.
            try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) { GSON.toJson(patterns, w); }
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) { LOGGER.error("保存图案失败: {}", e.toString()); try { Files.deleteIfExists(tmp); } catch (Exception ignored) {} }
    }
}
