/*
 * Client-side controller for Simulated honey glue entities: it picks one by ray-cast, resizes it,
 * moves it, and removes it, and keeps a named list of glues arranged in folders. On every client
 * tick, onClientTick loads settings and bindings when a world is entered and writes them when it
 * is left. It then refreshes the nearby-glue cache and entityMap, finds the hovered glue, and
 * draws outlines through a reflected outliner. After that it runs the selected-follow, snake and
 * pattern movers, the countdowns and the hotkey actions. Single moves go through sendChangeBounds,
 * which resizes the local entity and sends a bounds packet; placeText batches its moves through
 * sendPacketBatch. The movers share lastSnakeTargets, and each list or setting change ends in the
 * throttled saveBindingsNow or saveSettingsNow.
 */
package com.example.examplemod.ooowakaka;

import com.example.examplemod.ExampleMod;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import dev.simulated_team.simulated.network.packets.honey_glue.HoneyGlueChangeBoundsPacket;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallbackI;
import org.slf4j.Logger;

/**
 * Static-only client event subscriber; all of its state lives in static fields, so it holds one
 * selection and one binding tree per game session. The tree is cleared and reloaded each time a
 * world is entered.
 */
@EventBusSubscriber(modid = ExampleMod.MODID, value = Dist.CLIENT)
public class HoneyGluePet {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One bound glue as stored in the list: its display name, the entity UUID, and the box center
     * and size recorded when it was bound or last rebound. The snake and pattern movers use
     * lastCenter as the starting position when lastSnakeTargets has no entry for the UUID yet.
     */
    public record BoundGlueInfo(String name, UUID uuid, Vec3 lastCenter, Vec3 size) {}

    /**
     * Node of the binding tree. subs maps folder names to child nodes and glues maps binding names
     * to entries. Both are LinkedHashMaps, so insertion order decides the order allGlues returns,
     * and that order decides which glue becomes the snake head and which glue gets which pattern
     * offset or text position.
     */
    public static class FolderNode {
        public String name;
        public final LinkedHashMap<String, FolderNode> subs = new LinkedHashMap<>();
        public final LinkedHashMap<String, BoundGlueInfo> glues = new LinkedHashMap<>();

        public FolderNode(String name) { this.name = name; }

        /**
         * True when this node or any folder below it holds at least one glue; empty folder chains
         * count as no content.
         */
        public boolean hasContent() {
            if (!glues.isEmpty()) return true;
            for (FolderNode s : subs.values()) {
                if (s.hasContent()) return true;
            }
            return false;
        }

        /**
         * Returns a new list with this node's own glues first, then each subfolder's glues
         * depth-first in insertion order. For example, root {a} with folder F {b, folder G {c}}
         * gives [a, b, c].
         */
        public List<BoundGlueInfo> allGlues() {
            List<BoundGlueInfo> list = new ArrayList<>(glues.values());
            for (FolderNode s : subs.values()) list.addAll(s.allGlues());
            return list;
        }

        public boolean hasGlue(String name) { return glues.containsKey(name); }

        /**
         * Searches this node's glues before descending into subfolders in order and returns the
         * first entry with the UUID, or null. If the same UUID is bound under two names, the
         * shallower or earlier one wins.
         */
        public BoundGlueInfo findGlueByUuid(UUID uuid) {
            for (BoundGlueInfo g : glues.values()) {
                if (g.uuid().equals(uuid)) return g;
            }
            for (FolderNode s : subs.values()) {
                BoundGlueInfo f = s.findGlueByUuid(uuid);
                if (f != null) return f;
            }
            return null;
        }

        /**
         * Removes only the first entry whose UUID matches, searching in the same order as
         * findGlueByUuid, and reports whether one was removed. Other entries with the same UUID
         * stay bound.
         */
        public boolean removeGlueByUuid(UUID uuid) {
            Iterator<BoundGlueInfo> it = glues.values().iterator();
            while (it.hasNext()) {
                if (it.next().uuid().equals(uuid)) {
                    it.remove();
                    return true;
                }
            }
            for (FolderNode s : subs.values()) {
                if (s.removeGlueByUuid(uuid)) return true;
            }
            return false;
        }

        /**
         * Removes the first folder with this name found depth-first, checking direct children
         * before recursing. It also clears the snake targets of every glue in the removed subtree
         * and returns whether anything was removed.
         */
        public boolean removeFolder(String fname) {
            FolderNode f = subs.remove(fname);
            if (f != null) { cleanMapsForFolder(f); return true; }
            for (FolderNode s : subs.values()) {
                if (s.removeFolder(fname)) return true;
            }
            return false;
        }

        public void clear() { subs.clear(); glues.clear(); }

        public int totalGlueCount() {
            int n = glues.size();
            for (FolderNode s : subs.values()) n += s.totalGlueCount();
            return n;
        }

        /**
         * Appends all direct children before recursing into each one, so the output lists every
         * folder below this node but not the node itself. Callers that also need the root add it
         * themselves, as the rebind in checkSelectedAlive does.
         */
        public void collectFolders(List<FolderNode> out) {
            out.addAll(subs.values());
            for (FolderNode s : subs.values()) s.collectFolders(out);
        }

        /**
         * True when target appears anywhere below this node; the node itself does not count, and
         * the check compares references, not names.
         */
        public boolean containsDescendant(FolderNode target) {
            for (FolderNode s : subs.values()) {
                if (s == target || s.containsDescendant(target)) return true;
            }
            return false;
        }

        /**
         * Reaches the outer class's static lastSnakeTargets so that stale targets for glues that
         * are no longer in the tree are not reused by the movers.
         */
        private void cleanMapsForFolder(FolderNode f) {
            for (BoundGlueInfo g : f.allGlues()) {
                lastSnakeTargets.remove(g.uuid());
            }
        }
    }

    /**
     * Registered in onRegisterKeyMappings and polled in handleVKey, where a fresh press toggles
     * the management screen.
     */
    public static final KeyMapping KEY_OPEN = new KeyMapping(
            "key.honeyglue.open", InputConstants.KEY_V, "key.categories.honeyglue"
    );

    /**
     * Set once at class load by probing for the Sable class by name, so getSubLevelSafe can skip
     * Sable calls entirely when that mod is absent.
     */
    private static final boolean SABLE_LOADED;
    static {
        boolean loaded = false;
        try { Class.forName("dev.ryanhcode.sable.Sable"); loaded = true; } catch (ClassNotFoundException ignored) {}
        SABLE_LOADED = loaded;
    }

    // ==================== 默认常量 ====================
    private static int colorSelected = 0xFF00FF00;
    private static int colorHovered = 0xFFFFD700;
    private static int colorPassive = 0x50FF8C00;
    /**
     * Largest edge length, in blocks, that extendGlue lets a glue grow to along the axis being
     * stretched.
     */
    private static final int DEFAULT_MAX_SIZE = 48;
    /**
     * Minimum gap between two Ctrl+scroll resizes; scroll events inside the gap are swallowed, not
     * passed to the previous callback.
     */
    private static final long SCROLL_COOLDOWN_MS = 50;

    // ==================== 范围常量 ====================
    private static final int SEARCH_RANGE_FAR = 500;
    /**
     * Half-width of the cube around the lost glue's last center that checkSelectedAlive searches
     * for a same-size replacement.
     */
    private static final int SEARCH_RANGE_REBIND = 64;
    /**
     * Ticks between liveness checks of the selected glue, counted down by aliveCheckCooldown in
     * onClientTick.
     */
    private static final int ALIVE_CHECK_INTERVAL = 20;
    /**
     * Ticks between runs of cleanupLostGlues and the optional auto-add; cleanupCooldown starts at
     * 0, so the first in-world tick already runs them.
     */
    private static final int CLEANUP_INTERVAL = 200;
    private static int cleanupCooldown = 0;

    // ==================== 帧级状态 ====================
    private static HoneyGlueEntity hoveredGlue;
    /**
     * Face of hoveredGlue that the eye ray hit; it is set together with hoveredGlue, so it is
     * non-null whenever hoveredGlue is.
     */
    private static Direction hoveredFace;
    /**
     * UUID rather than entity reference, so a selection survives the entity unloading and being
     * found again by search or rebind.
     */
    private static UUID selectedUUID;
    private static Direction selectedFace;
    private static Vec3 lastSelectedCenter;
    private static Vec3 lastSelectedSize = Vec3.ZERO;
    /**
     * Position where the selected glue was last sent by the follow step; a new move is sent only
     * once the player is followDistance away from it.
     */
    private static Vec3 lastFollowPos = Vec3.ZERO;
    /**
     * Glues within twice the reach around the player, rebuilt at the start of each enabled tick
     * and read by updateHovered and renderGlueBoxes.
     */
    private static List<HoneyGlueEntity> cachedNearbyGlues;
    private static int aliveCheckCooldown = 0;

    // ==================== 全局V ====================
    private static boolean wasSelectKeyDown = false;
    private static boolean wasVDown = false;

    // ==================== 快捷键绑定 ====================
    // -256 表示未绑定
    private static int selectKey = GLFW.GLFW_KEY_LEFT_ALT;
    /**
     * isKeyDown treats other negative codes as mouse buttons, so this sentinel must be checked
     * before a binding reaches it; the isXKeyDown helpers do that.
     */
    static final int UNBOUND_KEY = -256;
    private static int selectModifiers = 0;
    private static int deleteKey = UNBOUND_KEY;
    private static int deleteModifiers = 0;
    private static int deselectKey = GLFW.GLFW_KEY_LEFT_CONTROL;
    private static int deselectModifiers = GLFW.GLFW_MOD_SHIFT;
    private static int bindAllKey = UNBOUND_KEY;
    private static int bindAllModifiers = 0;
    private static int textPlaceKey = UNBOUND_KEY;
    private static int textPlaceModifiers = 0;
    /**
     * When null, placeText starts three blocks along +Z from the player's block position.
     */
    private static BlockPos textPlacePos = null; // 放置文字起始位置
    private static Direction textPlaceFacing = Direction.NORTH;
    private static int nextTextKey = UNBOUND_KEY;
    private static int nextTextModifiers = 0;
    private static int deleteAllKey = UNBOUND_KEY;
    private static int deleteAllModifiers = 0;
    private static int deleteAllRange = 192;
    private static int savePatternKey = UNBOUND_KEY;
    private static int savePatternModifiers = 0;
    private static int gatherAllKey = UNBOUND_KEY;
    private static int gatherAllModifiers = 0;
    /**
     * First corner recorded by the save-pattern key; the second press completes the region and
     * resets this to null.
     */
    private static BlockPos patternCorner1 = null;
    private static boolean patternEnabled = false;
    private static String selectedPatternName = "";
    /**
     * Replaced wholesale from storage on world entry; mutated in place by savePatternFromCorners,
     * renamePattern and deletePattern, each of which saves the whole list.
     */
    private static List<HoneyGlueStorage.PatternData> patterns = new ArrayList<>(); // 空队列兜底
    /**
     * Slides shown in order by showNextTextSlide; the list is not stored with the bindings.
     */
    private static final List<String> textSlides = new ArrayList<>();
    private static int slideIndex = 0;
    /**
     * Previous-tick states of each hotkey, used so an action fires only on the tick the key goes
     * from up to down.
     */
    private static boolean wasDeleteKeyDown = false;
    private static boolean wasDeselectKeyDown = false;
    private static boolean wasBindAllKeyDown = false;
    private static boolean wasTextPlaceKeyDown = false;
    private static boolean wasNextTextKeyDown = false;
    private static boolean wasDeleteAllKeyDown = false;
    private static boolean wasSavePatternKeyDown = false;
    private static boolean wasGatherAllKeyDown = false;

    // ==================== 绑定列表 ====================
    private static final FolderNode root = new FolderNode("");
    /**
     * UUIDs present anywhere in the tree, kept so renderGlueBoxes can test membership per entity
     * without walking the tree; rebuilt on world entry and on every saveBindingsNow call.
     */
    private static final Set<UUID> boundUuidCache = new HashSet<>();
    /**
     * UUID to entity for the glues in cachedNearbyGlues, rebuilt each tick. getSelectedOrHovered
     * also adds the selected entity here when it finds it by a wider search.
     */
    private static final Map<UUID, HoneyGlueEntity> entityMap = new HashMap<>();
    /**
     * Memo for getSelectedOrHovered, cleared at the start of each tick and whenever the selection
     * is cleared.
     */
    private static HoneyGlueEntity cachedSelectedOrHovered;

    // ==================== GLFW 滚轮 ====================
    private static long lastScrollTime = 0;
    /**
     * GLFW window handle taken when the scroll callback is installed. isKeyDown reports every key
     * as up while it is still 0.
     */
    private static long window;
    private static boolean glfwInstalled = false;
    /**
     * Callback that was registered before this class installed its own; scrolls this class does
     * not handle are forwarded to it.
     */
    private static GLFWScrollCallbackI oldScrollCallback;

    /**
     * Null until the first in-world tick, then fixed for the session from the mod list.
     */
    private static Boolean simulatedAvailable;
    private static boolean enabled = true;
    private static boolean autoSelectEnabled = false;
    private static boolean followEnabled = true;
    private static boolean allFollowEnabled = false;
    private static boolean borderThickEnabled = true;
    private static int borderSelectedW = 10;
    private static int borderHoveredW = 5;
    private static int borderPassiveW = 5;
    private static boolean selectedNotFollow = false;
    private static int followDistance = 32;
    private static boolean autoAddEnabled = false;
    private static int autoAddRange = 64;
    private static int snakeSpacing = 1;
    private static boolean smoothRenderEnabled = false;
    private static boolean renderSelectedEnabled = false;
    private static boolean renderAllEnabled = true;
    private static boolean renderListedEnabled = false;
    private static boolean renderFillEnabled = false;
    private static final ResourceLocation FILL_TEXTURE = ResourceLocation.parse("minecraft:textures/block/white_concrete.png");
    private static Class<?> bindableTextureClass;
    private static boolean btClassTried;
    /**
     * Player positions with the newest at index 0, capped at HISTORY_MAX. Snake followers read
     * older entries to trail behind the head.
     */
    private static final List<Vec3> positionHistory = new ArrayList<>();
    private static final int HISTORY_MAX = 200;
    /**
     * Last block-center target sent for each glue by the snake, pattern, gather and text actions.
     * Comparing against it by block avoids resending a packet when the target block has not
     * changed.
     */
    private static final Map<UUID, Vec3> lastSnakeTargets = new HashMap<>();
    /**
     * Remaining ticks per glue of forced chase rendering after placeText; counted down and removed
     * in onClientTick.
     */
    private static final Map<UUID, Integer> placeAnimUuids = new HashMap<>();
    private static boolean placeAnimEnabled = true;
    /**
     * Remaining blink ticks per glue, set to HIGHLIGHT_TICKS by highlightGlue and counted down
     * each tick.
     */
    private static final Map<UUID, Integer> highlightGlues = new HashMap<>();
    private static final int HIGHLIGHT_TICKS = 50;

    // ==================== 进入/退出世界检测 ====================
    private static boolean settingsLoaded = false;
    /**
     * Tracks whether the previous tick had a player and level, so entry and exit each run exactly
     * once per world session.
     */
    private static boolean wasInWorld = false;

    // ==================== Outliner 反射 ====================
    private static Object outlinerInstance;
    /**
     * Reflected Outliner members, resolved once by initOutliner. Any that stay null make the
     * matching wrapper a no-op.
     */
    private static Method outlinerGetInstanceMethod;
    private static Method outlinerChaseAABBMethod;
    private static Method outlinerShowAABBMethod;
    private static Method outlinerEntryColored;
    private static Method outlinerEntryHighlightFace;
    private static Method outlinerEntryDisableLineNormals;
    private static Method outlinerEntryLineWidth;
    private static Method outlinerEntryWithFaceTexture;
    private static boolean outlinerInit;
    /**
     * Created lazily in outlinerEntryWithFaceTexture and reused for every filled box.
     */
    private static Object fillTextureProxy;

    // ==================== Veil 网络包（反射） ====================
    private static Object veilSender;
    /**
     * sendPacket overload on Veil's server packet manager that takes an array of payloads; when it
     * stays null, packets go through PacketDistributor instead.
     */
    private static Method veilSend;
    /**
     * Set before the lookup starts, so a failed lookup is not retried on later sends.
     */
    private static boolean veilReady;

    static {
        LOGGER.info("Loaded, awaiting game start...");
    }

    /**
     * Adds KEY_OPEN to the game's key bindings so that it appears in the controls menu and can be
     * rebound there.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_OPEN);
    }

    /**
     * Drives the whole feature once per client tick. The order matters: settings and bindings must
     * be loaded before any input is handled, the nearby cache must be filled before hover,
     * rendering and movement use it, and handleVKey runs before the enabled check so the screen
     * can still be opened when the feature is off.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            if (wasInWorld) {
                // On leaving a world, bindings and settings are written straight to storage,
                // bypassing the throttles in saveBindingsNow and saveSettingsNow.
                lastBindSaveTime = 0; saveBindingsNow();
                lastSettingsSaveTime = 0; saveSettingsNow();
                // Clearing this makes saveSettingsNow ignore changes until the next world has
                // loaded its settings, so defaults or stale values are not written over the stored
                // ones.
                settingsLoaded = false;
                wasInWorld = false;
            }
            return;
        }
        // First tick in a world: copy every stored setting into the static fields, then apply the
        // simulation-distance overrides and reload the binding tree.
        if (!wasInWorld) {
            HoneyGlueStorage.Settings s = HoneyGlueStorage.loadSettings();
            enabled = s.enabled();
            autoSelectEnabled = s.autoSelect(); followEnabled = s.follow();
            allFollowEnabled = s.allFollow(); followDistance = s.followDistance();
            selectKey = s.customKey();
            selectModifiers = s.customMods();
            deleteKey = s.deleteKey();
            deleteModifiers = s.deleteMods();
            deselectKey = s.deselectKey();
            deselectModifiers = s.deselectMods();
            // For these bindings a stored 0 is read as UNBOUND_KEY. The select, delete and
            // deselect keys take their stored value as is.
            bindAllKey = s.bindAllKey() != 0 ? s.bindAllKey() : UNBOUND_KEY;
            bindAllModifiers = s.bindAllMods();
            textPlaceKey = s.textPlaceKey() != 0 ? s.textPlaceKey() : UNBOUND_KEY;
            textPlaceModifiers = s.textPlaceMods();
            nextTextKey = s.nextTextKey() != 0 ? s.nextTextKey() : UNBOUND_KEY;
            nextTextModifiers = s.nextTextMods();
            deleteAllKey = s.deleteAllKey() != 0 ? s.deleteAllKey() : UNBOUND_KEY;
            deleteAllModifiers = s.deleteAllMods();
            deleteAllRange = s.deleteAllRange();
            savePatternKey = s.savePatternKey() != 0 ? s.savePatternKey() : UNBOUND_KEY;
            savePatternModifiers = s.savePatternMods();
            patternEnabled = s.patternEnabled();
            selectedPatternName = s.selectedPattern() != null ? s.selectedPattern() : "";
            patterns = HoneyGlueStorage.loadPatterns();
            gatherAllKey = s.gatherAllKey() != 0 ? s.gatherAllKey() : UNBOUND_KEY;
            gatherAllModifiers = s.gatherAllMods();
            colorSelected = s.selectedColor(); colorHovered = s.hoveredColor();
            colorPassive = s.passiveColor(); borderThickEnabled = s.borderThick();
            borderSelectedW = s.borderSelectedW(); borderHoveredW = s.borderHoveredW();
            borderPassiveW = s.borderPassiveW(); selectedNotFollow = s.selectedNotFollow();
            autoAddEnabled = s.autoAdd(); autoAddRange = s.autoAddRange();
            snakeSpacing = s.snakeSpacing();
            smoothRenderEnabled = s.smoothRender();
            renderSelectedEnabled = s.renderSelected(); renderAllEnabled = s.renderAll();
            renderListedEnabled = s.renderListed(); placeAnimEnabled = s.placeAnim();
            renderFillEnabled = s.renderFill();
            settingsLoaded = true;

            // 按模拟距离调整跟随距离
            int simDist = mc.level.getServerSimulationDistance();
            // Follow distance is recomputed from the server simulation distance on every entry,
            // replacing the stored value. For example, a distance of 10 chunks gives max(12, 156)
            // = 156 blocks, and 0 gives the floor of 12.
            int safeDist = Math.max(12, simDist * 16 - 4);
            followDistance = safeDist;
            // 强制开启跟随
            followEnabled = true;
            // Capped at 256 blocks; for example, 8 chunks gives 128 and 20 chunks gives 256,
            // overriding the stored range.
            deleteAllRange = Math.min(simDist * 16, 256);

            // The tree and movement state are reset before loading, so bindings from a previous
            // world do not leak into this one.
            root.clear();
            lastSnakeTargets.clear();
            positionHistory.clear();
            selectedUUID = null;
            lastFollowPos = Vec3.ZERO;
            // Entries are copied into the existing root instead of replacing it, because other
            // code keeps a reference to root; the stored selection is restored only if one was
            // saved.
            HoneyGlueStorage.LoadResult result = HoneyGlueStorage.loadBindings();
            if (result != null) {
                root.subs.putAll(result.root().subs);
                root.glues.putAll(result.root().glues);
                if (result.selectedUuid() != null) restoreSelection(result.selectedUuid());
            }
            wasInWorld = true;
            // Rebuilt here because the bindings were put straight into the maps and no save has
            // run yet.
            rebuildUuidCache();
            LOGGER.info("World entered, loaded {} bindings", root.totalGlueCount());
            mc.player.displayClientMessage(
                    Component.translatable("chat.honeyglue.sim_distance", simDist, followDistance), false);
        }
        // A save the throttle held back is written once its window has passed.
        if (settingsSavePending) saveSettingsNow();
        if (bindingsSavePending) saveBindingsNow();

        // Installed once per session after a window exists; glfwInstalled is never reset, so the
        // callback is not chained twice.
        if (!glfwInstalled) installGlfwScroll(mc);
        // Checked lazily because the mod list can only be queried once the game is running;
        // without the Simulated mod the rest of the tick is skipped.
        if (simulatedAvailable == null) {
            simulatedAvailable = ModList.get().isLoaded("simulated");
        }

        // Must run before the enabled and mod checks so the screen stays reachable while the
        // feature is off.
        handleVKey(mc);
        if (!enabled) return;
        if (!simulatedAvailable) return;

        LocalPlayer player = mc.player;

        // Search and ray length are five times the block interaction range; for example, an
        // attribute of 4.5 gives 22.5 blocks, and the nearby cache covers a box 45 blocks out on
        // each side.
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) * 5;
        cachedNearbyGlues = mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                player.getBoundingBox().inflate(reach * 2), e -> true);

        // Rebuilt from the fresh cache so lookups by UUID this tick only see entities that were
        // found this tick.
        entityMap.clear();
        for (HoneyGlueEntity e : cachedNearbyGlues) entityMap.put(e.getUUID(), e);

        // Reset before anything reads it, so getSelectedOrHovered recomputes once per tick.
        cachedSelectedOrHovered = null;
        updateHovered(player);
        renderGlueBoxes(mc, player);

        // The cooldown counts down only while something is selected, so a fresh selection is
        // checked on its first tick and then every 20 ticks.
        if (selectedUUID != null && --aliveCheckCooldown <= 0) {
            aliveCheckCooldown = ALIVE_CHECK_INTERVAL;
            checkSelectedAlive(mc);
        }

        // ===== 更新路径历史 + 选中跟随 + 蛇形跟随 =====
        Vec3 curPos = player.position();
        // A player who has moved less than 0.05 blocks since the newest entry adds nothing. The
        // oldest entries are then trimmed, up to three per tick, down to one, so followers close
        // in on a player who has stopped.
        if (!positionHistory.isEmpty() && curPos.closerThan(positionHistory.getFirst(), 0.05)) {
            // 原地不动时不记录，并逐步缩短历史
            if (positionHistory.size() > 1) {
                for (int i = 0; i < 3 && positionHistory.size() > 1; i++) positionHistory.removeLast();
            }
        } else {
            // Newest position goes to the front; entries past 200 drop off the back.
            positionHistory.addFirst(curPos);
            while (positionHistory.size() > HISTORY_MAX) positionHistory.removeLast();
        }

        // 选中胶水跟随
        if (followEnabled && selectedUUID != null) {
            // Target is one block below the player's position, so the glue sits at the block under
            // the feet. It is sent as a unit box and only after the player has left the
            // followDistance radius around the last sent position.
            Vec3 targetPos = player.position().subtract(0, 1, 0);
            if (!targetPos.closerThan(lastFollowPos, followDistance)) {
                BlockPos atFeet = BlockPos.containing(targetPos.x, targetPos.y, targetPos.z);
                sendChangeBounds(selectedUUID, new AABB(atFeet.getX(), atFeet.getY(), atFeet.getZ(), atFeet.getX()+1, atFeet.getY()+1, atFeet.getZ()+1));
                lastSelectedCenter = targetPos;
                lastFollowPos = targetPos;
            }
        }

        // 蛇形跟随：头吃轨迹，其余按间隔延迟
        if (allFollowEnabled && root.hasContent()) {
            // Snake mode: the head glue tracks the block under the player, and every other bound
            // glue takes an older history entry, so the chain trails along the player's path.
            List<BoundGlueInfo> all = root.allGlues();
            BoundGlueInfo head = null;
            if (selectedUUID != null && !selectedNotFollow) {
                for (BoundGlueInfo info : all) {
                    if (info.uuid().equals(selectedUUID)) { head = info; break; }
                }
            }
            // Without a usable selection, or when selectedNotFollow is set, the first glue in tree
            // order becomes the head.
            if (head == null && !all.isEmpty()) head = all.get(0);

            Vec3 headPos = null;
            // 头始终跟最新位置（按方块去抖）
            if (head != null) {
                headPos = player.position().subtract(0, 1, 0);
                BlockPos headBp = BlockPos.containing(headPos);
                // The head is resent only when its target block changes; the comparison uses the
                // last sent target, or the stored center before any move.
                BlockPos lastBp = BlockPos.containing(lastSnakeTargets.getOrDefault(head.uuid(), head.lastCenter()));
                if (!headBp.equals(lastBp)) {
                    lastSnakeTargets.put(head.uuid(), Vec3.atCenterOf(headBp));
                    sendChangeBounds(head.uuid(), new AABB(headBp));
                }
            }

            // 其余胶水按轨迹延迟，历史共享给所有跟随者
            if (headPos != null && positionHistory.size() > 1) {
                int idx = 0;
                for (BoundGlueInfo info : all) {
                    if (info == head) continue;
                    // Follower delay in history entries; for example, spacing 2 puts the third
                    // follower (idx 2) at history index 6. A follower whose delay is past the end
                    // of the history takes the oldest entry.
                    int delay = (idx + 1) * snakeSpacing;
                    BlockPos targetBp;
                    if (delay < positionHistory.size()) {
                        targetBp = BlockPos.containing(positionHistory.get(delay).subtract(0, 1, 0));
                    } else {
                        targetBp = BlockPos.containing(positionHistory.getLast().subtract(0, 1, 0));
                    }
                    BlockPos lastBp = BlockPos.containing(lastSnakeTargets.getOrDefault(info.uuid(), info.lastCenter()));
                    if (!targetBp.equals(lastBp)) {
                        lastSnakeTargets.put(info.uuid(), Vec3.atCenterOf(targetBp));
                        sendChangeBounds(info.uuid(), new AABB(targetBp));
                    }
                    idx++;
                }
            }
        }

        // 图案跟随：按选中图案的偏移排列胶水
        if (patternEnabled && !selectedPatternName.isEmpty()) {
            // Pattern mode runs after snake mode in the same tick, so for the glues it covers, its
            // target is the last one sent.
            HoneyGlueStorage.PatternData pat = findPatternByName(selectedPatternName);
            if (pat != null && !pat.offsets().isEmpty()) {
                List<BoundGlueInfo> glues = root.allGlues();
                // Only as many glues as there are offsets are moved, taking glues in tree order;
                // extra glues or extra offsets are left unused.
                int n = Math.min(pat.offsets().size(), glues.size());
                BlockPos center = BlockPos.containing(player.position().subtract(0, 1, 0));
                for (int i = 0; i < n; i++) {
                    BlockPos off = pat.offsets().get(i);
                    BlockPos bp = center.offset(off);
                    BlockPos lastBp = BlockPos.containing(lastSnakeTargets.getOrDefault(glues.get(i).uuid(), glues.get(i).lastCenter()));
                    if (!bp.equals(lastBp)) {
                        lastSnakeTargets.put(glues.get(i).uuid(), Vec3.atCenterOf(bp));
                        sendChangeBounds(glues.get(i).uuid(), new AABB(bp));
                    }
                }
            }
        }

        // Auto-select runs only when nothing is selected or hovered, so looking at a glue takes
        // priority over picking the nearest one.
        if (autoSelectEnabled && selectedUUID == null && hoveredGlue == null) {
            autoSelectNearest(mc);
        }

        // 放置动画倒计时
        if (!placeAnimUuids.isEmpty()) {
            // Each entry loses one tick and is removed at zero; placeText starts them at 20.
            Iterator<Map.Entry<UUID, Integer>> it = placeAnimUuids.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                int v = e.getValue() - 1;
                if (v <= 0) it.remove(); else e.setValue(v);
            }
        }

        // Hotkeys run after the movers, so a selection or deletion made here takes effect in the
        // next tick's movement.
        handleKeys(mc, player);

        // Every 200 ticks, bindings whose entity is not within 500 blocks are dropped; auto-add
        // then binds any unbound glue within autoAddRange.
        if (--cleanupCooldown <= 0) {
            cleanupCooldown = CLEANUP_INTERVAL;
            cleanupLostGlues(mc);
            if (autoAddEnabled) autoAddNearbyGlues(mc);
        }

        // 闪烁倒计时
        if (!highlightGlues.isEmpty()) {
            // Blink entries count down the same way; renderGlueBoxes uses the remaining count to
            // alternate colors.
            Iterator<Map.Entry<UUID, Integer>> it = highlightGlues.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                int v = e.getValue() - 1;
                if (v <= 0) it.remove();
                else e.setValue(v);
            }
        }
    }

    // ==================== 清理丢失的绑定胶水 ====================

    static void cleanupLostGlues(Minecraft mc) {
        // Drops every binding whose entity is not loaded within 500 blocks of the player, along
        // with its snake target. If that glue was selected, the selection is cleared too. Removal
        // goes by UUID, so only the first entry with a given UUID is removed per lost glue. It
        // does not save; callers save or leave it to the next save.
        Set<UUID> alive = new HashSet<>();
        for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                mc.player.getBoundingBox().inflate(SEARCH_RANGE_FAR), x -> true)) {
            alive.add(e.getUUID());
        }
        ArrayList<BoundGlueInfo> all = new ArrayList<>(root.allGlues());
        for (BoundGlueInfo g : all) {
            if (!alive.contains(g.uuid())) {
                root.removeGlueByUuid(g.uuid());
                lastSnakeTargets.remove(g.uuid());
                if (selectedUUID != null && selectedUUID.equals(g.uuid())) {
                    selectedUUID = null; selectedFace = null;
                    lastSelectedCenter = null; lastSelectedSize = Vec3.ZERO;
                    cachedSelectedOrHovered = null;
                }
            }
        }
    }

    // ==================== 自动绑定附近胶水 ====================

    private static void autoAddNearbyGlues(Minecraft mc) {
        // Binds each glue within autoAddRange whose UUID is not in the tree yet, placing it at the
        // root level. It saves once at the end, and only if something was added.
        boolean added = false;
        for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                mc.player.getBoundingBox().inflate(autoAddRange), x -> true)) {
            UUID uuid = e.getUUID();
            if (root.findGlueByUuid(uuid) != null) continue;
            AABB bb = e.getBoundingBox();
            // Recomputed for each new glue, so names keep increasing within one pass, for example
            // 3, 4, 5 after an existing maximum of 2.
            int n = nextBindNumber();
            root.glues.put("蜂蜜胶-" + n, new BoundGlueInfo("蜂蜜胶-" + n, uuid, bb.getCenter(),
                    new Vec3(bb.getXsize(), bb.getYsize(), bb.getZsize())));
            added = true;
        }
        // A single save covers the whole pass instead of one per glue.
        if (added) saveBindingsNow();
    }

    public static UUID getSelectedUUID() { return selectedUUID; }

    /**
     * Restarts the blink countdown at HIGHLIGHT_TICKS if the glue is already blinking.
     */
    public static void highlightGlue(UUID uuid) {
        highlightGlues.put(uuid, HIGHLIGHT_TICKS);
    }

    // ==================== GLFW 滚轮 ====================

    private static void installGlfwScroll(Minecraft mc) {
        // Chains in front of the existing scroll handler by keeping the handle GLFW returns from
        // the replace call.
        window = mc.getWindow().getWindow();
        oldScrollCallback = GLFW.glfwSetScrollCallback(window, HoneyGluePet::onGlfwScroll);
        glfwInstalled = true;
        LOGGER.info("GLFW scroll callback installed");
    }

    /**
     * Ctrl plus wheel over a hovered glue resizes it along the hovered face. Every other case,
     * including an open screen or a disabled feature, goes to the previous callback so normal
     * scrolling still works.
     */
    private static void onGlfwScroll(long win, double dx, double dy) {
        Minecraft mc = Minecraft.getInstance();
        if (!enabled || mc.player == null || mc.screen != null) {
            if (oldScrollCallback != null) oldScrollCallback.invoke(win, dx, dy);
            return;
        }
        // Either Ctrl key counts; the select or delete bindings play no part here.
        boolean ctrlDown = isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
        if (!ctrlDown) {
            if (oldScrollCallback != null) oldScrollCallback.invoke(win, dx, dy);
            return;
        }
        if (hoveredGlue == null) {
            if (oldScrollCallback != null) oldScrollCallback.invoke(win, dx, dy);
            return;
        }
        long now = System.currentTimeMillis();
        // Events inside the 50 ms window are dropped without forwarding, so a fast wheel spin
        // still moves the face only once per window.
        if (now - lastScrollTime < SCROLL_COOLDOWN_MS) return;
        lastScrollTime = now;
        // Scrolling up (positive dy) gives delta -1, which shrinks the box, and scrolling down
        // grows it by one block.
        extendGlue(hoveredGlue, hoveredFace, -(int) Math.signum(dy), mc.player);
    }

    // ==================== 自动选择最近 ====================

    private static void autoSelectNearest(Minecraft mc) {
        // Selects the glue closest to the eye within the render distance, measuring to box
        // centers. If that glue is not bound yet, it is bound under the next auto-number name.
        double r = mc.options.renderDistance().get() * 16;
        AABB searchBox = mc.player.getBoundingBox().inflate(r);
        HoneyGlueEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        Vec3 eye = mc.player.getEyePosition();
        for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class, searchBox, x -> true)) {
            // Squared distances are compared, which keeps the order without square roots.
            double d = e.getBoundingBox().getCenter().distanceToSqr(eye);
            if (d < nearestDist) {
                nearestDist = d;
                nearest = e;
            }
        }
        if (nearest != null) {
            UUID uuid = nearest.getUUID();
            AABB bb = nearest.getBoundingBox();
            Vec3 center = bb.getCenter();
            selectedUUID = uuid;
            selectedFace = Direction.UP;
            lastSelectedCenter = center;
            lastSelectedSize = new Vec3(bb.getXsize(), bb.getYsize(), bb.getZsize());
            lastFollowPos = center;
            // An existing binding keeps its name; only unbound glues get a new entry.
            BoundGlueInfo existing = findBoundByUuid(uuid);
            if (existing != null) {
                mc.player.displayClientMessage(Component.translatable("chat.honeyglue.selected", existing.name()), true);
            } else {
                int an = nextAutoNumber();
                bindGlue("自动-" + an, selectedUUID, lastSelectedCenter, lastSelectedSize);
                mc.player.displayClientMessage(Component.translatable("chat.honeyglue.autoselect"), true);
            }
        }
    }

    // ==================== 选中存活检查 ====================

    private static void checkSelectedAlive(Minecraft mc) {
        // Refreshes the stored center and size while the selected glue is still loaded: first from
        // the tick cache, then within 500 blocks. If it is gone, it looks for a same-size glue
        // near the last center and moves the binding to that glue; with no match, it clears the
        // selection and drops the binding.
        HoneyGlueEntity found = entityMap.get(selectedUUID);
        if (found != null) {
            AABB bb = found.getBoundingBox();
            lastSelectedCenter = bb.getCenter();
            lastSelectedSize = new Vec3(bb.getXsize(), bb.getYsize(), bb.getZsize());
            return;
        }
        // Wider fallback for a selected glue outside the per-tick cache box.
        for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                mc.player.getBoundingBox().inflate(SEARCH_RANGE_FAR), x -> true)) {
            if (selectedUUID.equals(e.getUUID())) {
                AABB bb = e.getBoundingBox();
                lastSelectedCenter = bb.getCenter();
                lastSelectedSize = new Vec3(bb.getXsize(), bb.getYsize(), bb.getZsize());
                return;
            }
        }
        // Without a known center there is nowhere to search, so the selection is left as is until
        // a later check.
        if (lastSelectedCenter == null) return;
        double sr = SEARCH_RANGE_REBIND;
        AABB rebindBox = new AABB(lastSelectedCenter.x - sr, lastSelectedCenter.y - sr, lastSelectedCenter.z - sr,
                lastSelectedCenter.x + sr, lastSelectedCenter.y + sr, lastSelectedCenter.z + sr);
        HoneyGlueEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class, rebindBox, x -> true)) {
            AABB bb = e.getBoundingBox();
            // Same-size test: the sum of the edge-length differences must be 0.5 or less. For
            // example, a lost 3×1×1 glue matches a 3×1.25×1 candidate (sum 0.25) but not a 4×1×1
            // one (sum 1).
            double sd = Math.abs(bb.getXsize() - lastSelectedSize.x)
                    + Math.abs(bb.getYsize() - lastSelectedSize.y)
                    + Math.abs(bb.getZsize() - lastSelectedSize.z);
            if (sd > 0.5) continue;
            double d = bb.getCenter().distanceToSqr(lastSelectedCenter);
            if (d < nearestDist) { nearestDist = d; nearest = e; }
        }
        // A rebind keeps the binding under its name and in its folder, now holding the new UUID.
        if (nearest != null) {
            AABB nb = nearest.getBoundingBox();
            UUID lostId = selectedUUID;
            selectedUUID = nearest.getUUID(); selectedFace = Direction.UP;
            lastSelectedCenter = nb.getCenter();
            lastSelectedSize = new Vec3(nb.getXsize(), nb.getYsize(), nb.getZsize());
            // All folders, root included, are scanned so the binding is updated wherever it sits;
            // every entry holding the lost UUID is replaced.
            List<FolderNode> folders = new ArrayList<>(List.of(root));
            root.collectFolders(folders);
            for (FolderNode f : folders) f.glues.replaceAll((k, g) -> g.uuid().equals(lostId)
                    ? new BoundGlueInfo(k, selectedUUID, lastSelectedCenter, lastSelectedSize) : g);
            saveBindingsNow();
            mc.player.displayClientMessage(Component.translatable("chat.honeyglue.rebound"), true);
        } else {
            // No candidate: selection state is cleared and the first binding with the lost UUID is
            // removed and saved.
            UUID lostId = selectedUUID;
            selectedUUID = null; selectedFace = null;
            lastSelectedCenter = null; lastSelectedSize = Vec3.ZERO;
            cachedSelectedOrHovered = null;
            root.removeGlueByUuid(lostId);
            saveBindingsNow();
            mc.player.displayClientMessage(Component.translatable("chat.honeyglue.lost_unbind"), true);
        }
    }

    // ==================== 全局V ====================

    private static void handleVKey(Minecraft mc) {
        // Edge-detected toggle: a fresh press opens the screen when none is open, after pruning
        // lost bindings so the list is current, and closes it when this screen is open; other
        // screens are left alone.
        boolean vDown = KEY_OPEN.isDown();
        if (vDown && !wasVDown) {
            if (mc.screen == null) {
                cleanupLostGlues(mc);
                mc.setScreen(new HoneyGlueScreen());
            } else if (mc.screen instanceof HoneyGlueScreen) {
                mc.setScreen(null);
            }
        }
        wasVDown = vDown;
    }

    /**
     * Each isXKeyDown helper rejects the unbound sentinel before calling isBindingDown, because
     * isKeyDown would read it as a mouse button.
     */
    private static boolean isSelectKeyDown() {
        if (selectKey == UNBOUND_KEY) return false;
        return isBindingDown(selectKey, selectModifiers);
    }

    private static boolean isDeleteKeyDown() {
        if (deleteKey == UNBOUND_KEY) return false;
        return isBindingDown(deleteKey, deleteModifiers);
    }

    private static boolean isDeselectKeyDown() {
        if (deselectKey == UNBOUND_KEY) return false;
        return isBindingDown(deselectKey, deselectModifiers);
    }

    private static boolean isBindAllKeyDown() {
        if (bindAllKey == UNBOUND_KEY) return false;
        return isBindingDown(bindAllKey, bindAllModifiers);
    }

    private static boolean isTextPlaceKeyDown() {
        if (textPlaceKey == UNBOUND_KEY) return false;
        return isBindingDown(textPlaceKey, textPlaceModifiers);
    }

    private static boolean isNextTextKeyDown() {
        if (nextTextKey == UNBOUND_KEY) return false;
        return isBindingDown(nextTextKey, nextTextModifiers);
    }

    private static boolean isDeleteAllKeyDown() {
        if (deleteAllKey == UNBOUND_KEY) return false;
        return isBindingDown(deleteAllKey, deleteAllModifiers);
    }

    private static boolean isSavePatternKeyDown() {
        if (savePatternKey == UNBOUND_KEY) return false;
        return isBindingDown(savePatternKey, savePatternModifiers);
    }

    private static boolean isGatherAllKeyDown() {
        if (gatherAllKey == UNBOUND_KEY) return false;
        return isBindingDown(gatherAllKey, gatherAllModifiers);
    }

    /**
     * Places the current slide and advances with wraparound; the modulo guards against an index
     * left past the end after slides were removed. For example, with 3 slides and index 2, slide 2
     * is placed and the index becomes 0.
     */
    static void showNextTextSlide() {
        if (textSlides.isEmpty()) return;
        int idx = slideIndex % textSlides.size();
        placeText(textSlides.get(idx));
        slideIndex = (idx + 1) % textSlides.size();
    }

    static void addTextSlide(String text) { textSlides.add(text); }
    static void clearTextSlides() { textSlides.clear(); slideIndex = 0; }
    /**
     * Clamps the index to the last slide, or to 0 for an empty list.
     */
    static void resetSlideIndex() { slideIndex = Math.min(slideIndex, Math.max(0, textSlides.size() - 1)); }
    /**
     * Returns the live list, so callers' changes affect the slides directly.
     */
    static List<String> getTextSlides() { return textSlides; }
    static int getSlideIndex() { return slideIndex; }

    /**
     * Key plus required modifiers. Each modifier bit set in mods needs its left or right key held,
     * and extra held modifiers are not rejected. For example, mods SHIFT with key G is satisfied
     * by Ctrl+Shift+G.
     */
    private static boolean isBindingDown(int key, int mods) {
        // Mouse-button bindings, stored as negative codes, ignore modifiers entirely.
        if (key < 0) return isKeyDown(key);
        if (!isKeyDown(key)) return false;
        // 修饰键检查
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0 && !isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) && !isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) return false;
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0 && !isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) && !isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) return false;
        if ((mods & GLFW.GLFW_MOD_ALT) != 0 && !isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) && !isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) return false;
        return true;
    }

    /**
     * Reads every binding each tick but only acts when no screen is open. The previous-state flags
     * are updated even while a screen is open, so a key held while the screen closes does not fire
     * afterwards.
     */
    private static void handleKeys(Minecraft mc, Player player) {
        boolean selDown = isSelectKeyDown();
        boolean delDown = isDeleteKeyDown();
        boolean deselDown = isDeselectKeyDown();
        boolean baDown = isBindAllKeyDown();
        boolean tpDown = isTextPlaceKeyDown();
        boolean ntDown = isNextTextKeyDown();
        boolean daDown = isDeleteAllKeyDown();
        boolean spDown = isSavePatternKeyDown();
        boolean gaDown = isGatherAllKeyDown();

        if (mc.screen == null) {
            // gather all (edge-detect)
            if (gaDown && !wasGatherAllKeyDown) {
                // Gather sends every bound glue to the unit block under the player and records
                // that block as its target, so the movers will not resend it.
                BlockPos feet = BlockPos.containing(player.position().subtract(0, 1, 0));
                List<BoundGlueInfo> all = root.allGlues();
                for (BoundGlueInfo info : all) {
                    sendChangeBounds(info.uuid(), new AABB(feet.getX(), feet.getY(), feet.getZ(),
                            feet.getX() + 1, feet.getY() + 1, feet.getZ() + 1));
                    lastSnakeTargets.put(info.uuid(), Vec3.atCenterOf(feet));
                }
                if (!all.isEmpty()) {
                    player.displayClientMessage(Component.translatable("chat.honeyglue.gatherall", all.size()), true);
                }
            }

            // save pattern (edge-detect)
            if (spDown && !wasSavePatternKeyDown) {
                BlockHitResult hit = getHitResult(player);
                if (hit.getType() == HitResult.Type.BLOCK) {
                    // Two presses define the pattern region; a press that does not hit a block
                    // neither records nor completes a corner.
                    if (patternCorner1 == null) {
                        patternCorner1 = hit.getBlockPos(); // 角1精确在方块坐标
                        player.displayClientMessage(Component.literal("§a已记录第一个角: " + patternCorner1.toShortString()), true);
                    } else {
                        BlockPos corner2 = hit.getBlockPos();
                        savePatternFromCorners(mc, patternCorner1, corner2);
                        patternCorner1 = null;
                    }
                }
            }

            // select-glue
            if (selDown && !wasSelectKeyDown) {
                // With a selection, the select key moves it to the crosshair. Only without a
                // selection does it select the hovered glue.
                if (selectedUUID != null) {
                    onFlySelectedToCrosshair(mc, player);
                } else if (hoveredGlue != null) {
                    onSelectGlue(mc, player);
                }
            }
            // delete
            if (delDown && !wasDeleteKeyDown) {
                HoneyGlueEntity target = getSelectedOrHovered();
                if (target != null) deleteGlue(mc, target);
            }
            // deselect
            if (deselDown && !wasDeselectKeyDown && selectedUUID != null) {
                clearSelectedGlue();
                player.displayClientMessage(Component.translatable("chat.honeyglue.deselected"), true);
            }
            // bind all
            if (baDown && !wasBindAllKeyDown) {
                autoAddNearbyGlues(mc);
                player.displayClientMessage(Component.translatable("chat.honeyglue.bindall"), true);
            }
            // text place
            if (tpDown && !wasTextPlaceKeyDown) {
                BlockHitResult hit = getHitResult(player);
                if (hit.getType() == HitResult.Type.BLOCK) {
                    textPlacePos = hit.getBlockPos();
                    textPlaceFacing = player.getDirection();
                    player.displayClientMessage(Component.literal("§a文字位置已记录: " + textPlacePos.toShortString()), true);
                }
            }
            // next text (edge-detect: one shot per press)
            if (ntDown && !wasNextTextKeyDown) {
                showNextTextSlide();
            }
            // delete all in range
            if (daDown && !wasDeleteAllKeyDown) {
                deleteAllGluesInRange(mc, player);
            }
        }

        // Updated outside the screen check so edge detection stays in step with the real key
        // states.
        wasSelectKeyDown = selDown;
        wasDeleteKeyDown = delDown;
        wasDeselectKeyDown = deselDown;
        wasBindAllKeyDown = baDown;
        wasTextPlaceKeyDown = tpDown;
        wasNextTextKeyDown = ntDown;
        wasDeleteAllKeyDown = daDown;
        wasSavePatternKeyDown = spDown;
        wasGatherAllKeyDown = gaDown;
    }

    /**
     * Block ray-cast from the eye along the view vector, five times the interaction range long,
     * using collision shapes and ignoring fluids. A miss returns a result whose type is not BLOCK.
     */
    private static BlockHitResult getHitResult(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) * 5;
        Vec3 end = eye.add(look.x * reach, look.y * reach, look.z * reach);
        return player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()));
    }

    // ==================== 悬停检测 ====================

    private static void updateHovered(Player player) {
        // Casts the eye ray against each cached glue box and keeps the nearest hit. Glues inside a
        // Sable sub-level are tested in that sub-level's frame: both ray ends go through the
        // inverse of its logical pose first.
        Vec3 baseOrigin = player.getEyePosition();
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) * 5;
        Vec3 baseTarget = baseOrigin.add(player.getViewVector(1f).scale(reach));
        HoneyGlueEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        Direction closestDir = null;

        for (HoneyGlueEntity glue : cachedNearbyGlues) {
            AABB toClip = glue.getBoundingBox();
            Vec3 origin = baseOrigin;
            Vec3 target = baseTarget;
            // The sub-level is looked up at the box center; null means world space, and the ray is
            // used unchanged.
            SubLevel subLevel = getSubLevelSafe(toClip.getCenter());
            if (subLevel != null) {
                origin = subLevel.logicalPose().transformPositionInverse(baseOrigin);
                target = subLevel.logicalPose().transformPositionInverse(baseTarget);
            }
            // When the eye is inside the box, the ray is clipped from the far end back toward the
            // eye, so the hit is the face the player looks out through.
            boolean inside = toClip.contains(origin);
            Optional<Vec3> clip = inside ? toClip.clip(target, origin) : toClip.clip(origin, target);
            if (clip.isPresent()) {
                double dist = clip.get().distanceToSqr(origin);
                if (dist < closestDist) {
                    closestDist = dist; closest = glue;
                    closestDir = getClosestFace(toClip, clip.get());
                }
            }
        }
        // Both fields are overwritten every tick, so nothing stays hovered once the ray misses.
        hoveredGlue = closest; hoveredFace = closestDir;
    }

    /**
     * Returns null when Sable is not loaded or its lookup throws, so callers fall back to world
     * space.
     */
    private static SubLevel getSubLevelSafe(Vec3 pos) {
        if (!SABLE_LOADED) return null;
        try { return Sable.HELPER.getContainingClient(pos); }
        catch (RuntimeException | Error e) { return null; }
    }

    /**
     * Picks the face whose plane is nearest the hit point. For example, a point with x equal to
     * maxX gives d[1] = 0, so EAST. Ties go to the lower index, because only a strictly smaller
     * distance replaces the current pick.
     */
    private static Direction getClosestFace(AABB bb, Vec3 point) {
        double[] d = {
                Math.abs(point.x - bb.minX), Math.abs(point.x - bb.maxX),
                Math.abs(point.y - bb.minY), Math.abs(point.y - bb.maxY),
                Math.abs(point.z - bb.minZ), Math.abs(point.z - bb.maxZ),
        };
        int idx = 0;
        for (int i = 1; i < 6; i++) if (d[i] < d[idx]) idx = i;
        return switch (idx) {
            case 0 -> Direction.WEST; case 1 -> Direction.EAST;
            case 2 -> Direction.DOWN; case 3 -> Direction.UP;
            case 4 -> Direction.NORTH; case 5 -> Direction.SOUTH;
            default -> Direction.UP;
        };
    }

    // ==================== 渲染胶水框 ====================

    private static boolean isSelected(HoneyGlueEntity glue) {
        // Matches by UUID, so a reloaded entity object with the same UUID still counts as
        // selected.
        return selectedUUID != null && selectedUUID.equals(glue.getUUID());
    }

    /**
     * Rebuilds the render-time membership set from the whole tree, subfolders included.
     */
    private static void rebuildUuidCache() {
        boundUuidCache.clear();
        for (BoundGlueInfo g : root.allGlues()) boundUuidCache.add(g.uuid());
    }

    /**
     * Outlines cached glues by role: selected, hovered or passive, each with its own id prefix,
     * color and default width. The selected glue is drawn even when it lies outside the cache, by
     * searching up to 500 blocks. Nothing is drawn when all three render modes are off.
     */
    private static void renderGlueBoxes(Minecraft mc, Player player) {
        boolean anyOn = renderSelectedEnabled || renderAllEnabled || renderListedEnabled;
        if (!anyOn) return;
        // The prefix is part of each outliner id, so filled and outline boxes for one glue are
        // kept as separate entries.
        String pf = renderFillEnabled ? "HoneyGlueFill_" : "HoneyGlue_";

        boolean selectedRendered = false;
        for (HoneyGlueEntity glue : cachedNearbyGlues) {
            boolean sel = isSelected(glue);
            boolean inList = boundUuidCache.contains(glue.getUUID());
            // In render-all mode every cached glue is drawn; otherwise only the selected glue and
            // bound glues, when their modes are on.
            if (!renderAllEnabled && !(renderSelectedEnabled && sel) && !(renderListedEnabled && inList)) continue;
            // Selected, unbound, animating, or smooth-mode glues use chaseAABB; other bound glues
            // use showAABB.
            boolean chase = sel || !inList || smoothRenderEnabled || placeAnimUuids.containsKey(glue.getUUID());
            boolean blinking = highlightGlues.containsKey(glue.getUUID());
            // Alternates every five ticks of the remaining count: 40 to 44 and 50 give the
            // override color, 45 to 49 give none, so the normal color shows.
            int hlColor = highlightGlues.getOrDefault(glue.getUUID(), 0) % 10 < 5 ? 0xFFFFFFFF : 0;
            if (sel) {
                drawOutlineBox(pf + "s_" + glue.getUUID(), glue.getBoundingBox(), blinking && hlColor != 0 ? hlColor : colorSelected, selectedFace, chase, 0.1f);
                selectedRendered = true;
            } else if (glue == hoveredGlue) {
                drawOutlineBox(pf + "h_" + glue.getUUID(), glue.getBoundingBox(), blinking && hlColor != 0 ? hlColor : colorHovered, hoveredFace, chase, 0.0625f);
            } else {
                int c = blinking && hlColor != 0 ? hlColor : colorPassive;
                drawOutlineBox(pf + "p_" + glue.getUUID(), glue.getBoundingBox(), c, null, chase, 0.015625f);
            }
        }

        // Second pass for a selected glue that the cached loop did not draw, taken from entityMap
        // or found by a wider search.
        if (!selectedRendered && selectedUUID != null) {
            HoneyGlueEntity sel = entityMap.get(selectedUUID);
            if (sel == null) {
                for (HoneyGlueEntity g : mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                        player.getBoundingBox().inflate(SEARCH_RANGE_FAR), HoneyGluePet::isSelected)) {
                    drawOutlineBox(pf + "s_" + g.getUUID(), g.getBoundingBox(), colorSelected, selectedFace, true, 0.1f);
                    break;
                }
            } else {
                drawOutlineBox(pf + "s_" + sel.getUUID(), sel.getBoundingBox(), colorSelected, selectedFace, true, 0.1f);
            }
        }
    }

    /**
     * Draws one box through the outliner, starting it as a chase or show entry under the given id.
     * Filled mode forces full alpha and adds the face texture; outline mode highlights the face
     * and disables line normals. Errors are only logged at debug level.
     */
    private static void drawOutlineBox(String id, AABB bb, int color, Direction face, boolean chase, float width) {
        try {
            Object outliner = outlinerGetInstance();
            if (outliner == null) return;
            Object aabbEntry = chase ? outlinerChaseAABB(outliner, id, bb) : outlinerShowAABB(outliner, id, bb);
            if (aabbEntry == null) return;
            if (renderFillEnabled) {
                // Low 24 bits kept and top byte forced to 0xFF, so a translucent passive color
                // still fills opaquely.
                outlinerEntryColored(aabbEntry, (color & 0xFFFFFF) | 0xFF000000);
                outlinerEntryWithFaceTexture(aabbEntry, FILL_TEXTURE);
                float fw = width;
                // With thick borders on, the width comes from the role in the id: "HoneyGlue_s_…"
                // contains "_s_", so borderSelectedW 10 gives 0.1.
                if (borderThickEnabled) fw = id.contains("_s_") ? borderSelectedW / 100f : id.contains("_h_") ? borderHoveredW / 100f : borderPassiveW / 100f;
                outlinerEntryLineWidth(aabbEntry, fw);
            } else {
                outlinerEntryColored(aabbEntry, color);
                if (face != null) outlinerEntryHighlightFace(aabbEntry, face);
                outlinerEntryDisableLineNormals(aabbEntry);
                float w = width;
                if (borderThickEnabled) w = id.contains("_s_") ? borderSelectedW / 100f : id.contains("_h_") ? borderHoveredW / 100f : borderPassiveW / 100f;
                outlinerEntryLineWidth(aabbEntry, w);
            }
        } catch (Exception e) {
            LOGGER.debug("Outliner render failed: {}", e.getMessage());
        }
    }

    // ==================== outliner 反射缓存 ====================

    private static void initOutliner() {
        // Resolves the Outliner class, its getInstance, chaseAABB and showAABB by name, then the
        // entry methods on chaseAABB's return type by name and parameter shape. It runs once;
        // anything not found stays null.
        if (outlinerInit) return; outlinerInit = true;
        try {
            Class<?> cls = Class.forName("net.createmod.catnip.outliner.Outliner");
            outlinerGetInstanceMethod = cls.getMethod("getInstance");
            outlinerGetInstanceMethod.setAccessible(true);
            outlinerChaseAABBMethod = cls.getMethod("chaseAABB", Object.class, AABB.class);
            outlinerChaseAABBMethod.setAccessible(true);
            outlinerShowAABBMethod = cls.getMethod("showAABB", Object.class, AABB.class);
            outlinerShowAABBMethod.setAccessible(true);
            // Entry methods are matched by name and parameter count or type, not by exact
            // signature; for colored and lineWidth the single parameter must be int or float.
            for (Method m : outlinerChaseAABBMethod.getReturnType().getMethods()) {
                String name = m.getName();
                Class<?>[] pt = m.getParameterTypes();
                if (name.equals("colored") && pt.length == 1 && pt[0] == int.class) { outlinerEntryColored = m; m.setAccessible(true); }
                else if (name.equals("highlightFace") && pt.length == 1) { outlinerEntryHighlightFace = m; m.setAccessible(true); }
                else if (name.equals("disableLineNormals") && pt.length == 0) { outlinerEntryDisableLineNormals = m; m.setAccessible(true); }
                else if (name.equals("lineWidth") && pt.length == 1 && pt[0] == float.class) { outlinerEntryLineWidth = m; m.setAccessible(true); }
                else if (name.equals("withFaceTexture") && pt.length == 1) { outlinerEntryWithFaceTexture = m; m.setAccessible(true); LOGGER.info("Outliner withFaceTexture={}", m); }
            }
            LOGGER.info("Outliner reflection ready");
        } catch (Exception e) { LOGGER.warn("Outliner unavailable: {}", e.getMessage()); }
    }

    /**
     * Caches the singleton once obtained; while it is still null, each call retries the reflective
     * getInstance.
     */
    private static Object outlinerGetInstance() { if (outlinerInstance != null) return outlinerInstance; initOutliner(); try { outlinerInstance = outlinerGetInstanceMethod == null ? null : outlinerGetInstanceMethod.invoke(null); } catch (Exception ignored) {} return outlinerInstance; }
    /**
     * The chase and show wrappers return null when their method is missing or the call throws, and
     * drawOutlineBox stops there.
     */
    private static Object outlinerChaseAABB(Object o, Object id, AABB bb) { try { return outlinerChaseAABBMethod == null ? null : outlinerChaseAABBMethod.invoke(o, id, bb); } catch (Exception e) { return null; } }
    private static Object outlinerShowAABB(Object o, Object id, AABB bb) { try { return outlinerShowAABBMethod == null ? null : outlinerShowAABBMethod.invoke(o, id, bb); } catch (Exception e) { return null; } }
    private static void outlinerEntryColored(Object e, int c) { try { if (outlinerEntryColored != null) outlinerEntryColored.invoke(e, c); } catch (Exception ignored) {} }
    private static void outlinerEntryHighlightFace(Object e, Direction f) { try { if (outlinerEntryHighlightFace != null) outlinerEntryHighlightFace.invoke(e, f); } catch (Exception ignored) {} }
    private static void outlinerEntryDisableLineNormals(Object e) { try { if (outlinerEntryDisableLineNormals != null) outlinerEntryDisableLineNormals.invoke(e); } catch (Exception ignored) {} }
    private static void outlinerEntryLineWidth(Object e, float w) { try { if (outlinerEntryLineWidth != null) outlinerEntryLineWidth.invoke(e, w); } catch (Exception ignored) {} }
    /**
     * Passes a dynamic proxy of the BindableTexture interface whose every method returns
     * FILL_TEXTURE. The class lookup is tried once, and without that class no texture is applied.
     */
    private static void outlinerEntryWithFaceTexture(Object e, ResourceLocation tex) {
        if (outlinerEntryWithFaceTexture == null) return;
        try {
            if (!btClassTried) { btClassTried = true; try { bindableTextureClass = Class.forName("net.createmod.catnip.render.BindableTexture"); } catch (ClassNotFoundException ignored) {} }
            if (bindableTextureClass == null) return;
            if (fillTextureProxy == null) {
                // Built once and reused; the handler ignores the method and arguments it is called
                // with.
                fillTextureProxy = Proxy.newProxyInstance(
                        bindableTextureClass.getClassLoader(),
                        new Class<?>[]{bindableTextureClass},
                        (proxy, method, args) -> FILL_TEXTURE
                );
            }
            outlinerEntryWithFaceTexture.invoke(e, fillTextureProxy);
        } catch (Exception ex) {
            LOGGER.debug("withFaceTexture failed: {}", ex.getMessage());
        }
    }

    // ==================== 辅助 ====================

    private static HoneyGlueEntity getSelectedOrHovered() {
        // Prefers the selected glue, found in the tick cache or by a 500-block search that also
        // stores it in entityMap. Otherwise it returns the hovered glue, which may be null; the
        // result is memoized until the next tick.
        if (cachedSelectedOrHovered != null) return cachedSelectedOrHovered;
        if (selectedUUID != null) {
            HoneyGlueEntity e = entityMap.get(selectedUUID);
            if (e != null) { lastSelectedCenter = e.getBoundingBox().getCenter(); cachedSelectedOrHovered = e; return e; }
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                for (HoneyGlueEntity g : mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                        mc.player.getBoundingBox().inflate(SEARCH_RANGE_FAR), x -> selectedUUID.equals(x.getUUID()))) {
                    lastSelectedCenter = g.getBoundingBox().getCenter(); cachedSelectedOrHovered = g;
                    entityMap.put(selectedUUID, g);
                    return g;
                }
            }
        }
        cachedSelectedOrHovered = hoveredGlue;
        return hoveredGlue;
    }

    // ==================== 选择 ====================

    private static void onSelectGlue(Minecraft mc, Player player) {
        // Selects the hovered glue and its hovered face, recording its current center and size. If
        // it is not bound yet, it is bound at the root under the next numbered name. lastFollowPos
        // is set to its center so the follow step does not move it right away.
        UUID uuid = hoveredGlue.getUUID();
        AABB bb = hoveredGlue.getBoundingBox();
        selectedUUID = uuid; selectedFace = hoveredFace;
        lastSelectedCenter = bb.getCenter();
        lastSelectedSize = new Vec3(bb.getXsize(), bb.getYsize(), bb.getZsize());
        cachedSelectedOrHovered = hoveredGlue;
        BoundGlueInfo existing = findBoundByUuid(uuid);
        if (existing != null) {
            lastFollowPos = lastSelectedCenter;
            player.displayClientMessage(Component.translatable("chat.honeyglue.selected", existing.name()), true);
        } else {
            int n = nextBindNumber();
            bindGlue("蜂蜜胶-" + n, selectedUUID, lastSelectedCenter, lastSelectedSize);
            lastFollowPos = lastSelectedCenter;
            player.displayClientMessage(Component.translatable("chat.honeyglue.selected_bind"), true);
        }
    }

    private static void onFlySelectedToCrosshair(Minecraft mc, Player player) {
        // Sends the selected glue to a unit box at the block under the crosshair. On a miss it
        // uses the block containing the point at full reach, five times the interaction range from
        // the eye.
        BlockHitResult hit = getHitResult(player);
        BlockPos target = (hit.getType() == HitResult.Type.BLOCK) ? hit.getBlockPos()
                : BlockPos.containing(player.getEyePosition().add(player.getViewVector(1f).scale(
                        player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) * 5)));
        sendChangeBounds(selectedUUID,
                new AABB(target.getX(), target.getY(), target.getZ(), target.getX() + 1, target.getY() + 1, target.getZ() + 1));
        lastSelectedCenter = Vec3.atCenterOf(target);
    }

    // ==================== 扩展 ====================

    private static void extendGlue(HoneyGlueEntity glue, Direction face, int delta, Player player) {
        // Moves one face of the box by delta blocks, keeping that axis between 1 and
        // DEFAULT_MAX_SIZE long. face must be non-null for the switch; the only caller passes
        // hoveredFace, which is set whenever a glue is hovered.
        AABB bb = glue.getBoundingBox();
        double minX = bb.minX, minY = bb.minY, minZ = bb.minZ;
        double maxX = bb.maxX, maxY = bb.maxY, maxZ = bb.maxZ;
        int max = DEFAULT_MAX_SIZE;
        switch (face) {
            // For example, a box spanning x 0 to 3, EAST, delta 1 gives maxX 4; delta -5 would
            // clamp to minX + 1 = 1.
            case EAST -> maxX = Math.clamp(maxX + delta, minX + 1, minX + max);
            case WEST -> minX = Math.clamp(minX - delta, maxX - max, maxX - 1);
            case UP -> maxY = Math.clamp(maxY + delta, minY + 1, minY + max);
            case DOWN -> minY = Math.clamp(minY - delta, maxY - max, maxY - 1);
            case SOUTH -> maxZ = Math.clamp(maxZ + delta, minZ + 1, minZ + max);
            case NORTH -> minZ = Math.clamp(minZ - delta, maxZ - max, maxZ - 1);
        }
        AABB nb = new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        // Boxes with any edge under one block, including an already thin axis other than the one
        // changed, are not sent.
        if (nb.getXsize() < 1 || nb.getYsize() < 1 || nb.getZsize() < 1) return;
        sendChangeBounds(glue.getUUID(), nb);
    }

    // ==================== 删除 ====================

    private static void deleteGlue(Minecraft mc, HoneyGlueEntity glue) {
        // Sends a zero-size box at the origin for the glue, then drops its binding, snake target
        // and selection state, and saves. The first binding with the UUID is removed; the entity
        // reference may come from the selection or the hover.
        UUID id = glue.getUUID();
        sendChangeBounds(id, new AABB(0, 0, 0, 0, 0, 0));
        root.removeGlueByUuid(id);
        lastSnakeTargets.remove(id);
        if (selectedUUID != null && selectedUUID.equals(id)) {
            selectedUUID = null; selectedFace = null; lastSelectedCenter = null;
            cachedSelectedOrHovered = null; entityMap.remove(id);
        }
        saveBindingsNow();
        mc.player.displayClientMessage(Component.translatable("chat.honeyglue.deleted"), true);
    }

    // ==================== 范围保存图案 ====================

    private static void savePatternFromCorners(Minecraft mc, BlockPos c1, BlockPos c2) {
        // Scans the block region between the two corners, inclusive, for glue centers and saves
        // their positions as offsets. X and Z are relative to the region center, and Y to the
        // bottom layer. The pattern gets the first free numbered name, becomes the selected
        // pattern, and turns pattern mode on.
        int minX = Math.min(c1.getX(), c2.getX()), minY = Math.min(c1.getY(), c2.getY()), minZ = Math.min(c1.getZ(), c2.getZ());
        int maxX = Math.max(c1.getX(), c2.getX()), maxY = Math.max(c1.getY(), c2.getY()), maxZ = Math.max(c1.getZ(), c2.getZ());
        AABB region = new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        Set<BlockPos> gluePositions = new HashSet<>();
        for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class, region, x -> true)) {
            gluePositions.add(BlockPos.containing(e.getBoundingBox().getCenter()));
        }
        if (gluePositions.isEmpty()) { mc.player.displayClientMessage(Component.literal("§c区域内没有蜂蜜胶"), true); return; }
        // Integer division truncates toward zero, so for x 10 to 14 the center is 12 and a glue at
        // 14 gets offset 2; for odd spans the center is the lower middle.
        int cx = (minX + maxX) / 2, cz = (minZ + maxZ) / 2;
        List<BlockPos> offsets = new ArrayList<>();
        // Iterates layer by layer, x then z, so offsets are ordered bottom-up. The pattern
        // follower assigns them to glues in that order.
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++)
                for (int z = minZ; z <= maxZ; z++)
                    if (gluePositions.contains(new BlockPos(x, y, z)))
                        offsets.add(new BlockPos(x - cx, y - minY, z - cz));
        // Takes the lowest suffix not yet in use, so after deleting pattern 2 of three, the next
        // save reuses 2.
        int n = 1; while (findPatternByName("图案-" + n) != null) n++;
        String name = "图案-" + n;
        patterns.add(new HoneyGlueStorage.PatternData(name, offsets));
        HoneyGlueStorage.savePatterns(patterns);
        selectedPatternName = name;
        if (!patternEnabled) { patternEnabled = true; saveSettingsNow(); }
        mc.gui.setOverlayMessage(Component.translatable("chat.honeyglue.pattern_saved"), false);
    }

    /**
     * Linear search by exact name; returns the first match or null.
     */
    private static HoneyGlueStorage.PatternData findPatternByName(String name) {
        for (HoneyGlueStorage.PatternData p : patterns) if (p.name().equals(name)) return p;
        return null;
    }

    /**
     * Renames only the first pattern with that name, keeping its offsets and position, then saves
     * and updates the selected name if it pointed there.
     */
    public static void renamePattern(String oldName, String newName) {
        for (int i = 0; i < patterns.size(); i++) {
            if (patterns.get(i).name().equals(oldName)) {
                patterns.set(i, new HoneyGlueStorage.PatternData(newName, patterns.get(i).offsets()));
                HoneyGlueStorage.savePatterns(patterns);
                if (selectedPatternName.equals(oldName)) selectedPatternName = newName;
                return;
            }
        }
    }

    /**
     * Removes every pattern with the name. If it was selected, the selection moves to the first
     * remaining pattern, or to the empty string when none are left. The new selection is not
     * written to settings here.
     */
    public static void deletePattern(String name) {
        patterns.removeIf(p -> p.name().equals(name));
        HoneyGlueStorage.savePatterns(patterns);
        if (selectedPatternName.equals(name)) selectedPatternName = patterns.isEmpty() ? "" : patterns.get(0).name();
    }

    // ==================== 删除范围内全部蜂蜜胶 ====================

    private static void deleteAllGluesInRange(Minecraft mc, Player player) {
        // Sends a zero-size box for every glue within deleteAllRange, bound or not, and drops any
        // matching binding, snake target and selection. It saves once if any glue was found and
        // always reports the count.
        List<HoneyGlueEntity> glues = mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                player.getBoundingBox().inflate(deleteAllRange), x -> true);
        int count = 0;
        for (HoneyGlueEntity glue : glues) {
            UUID id = glue.getUUID();
            sendChangeBounds(id, new AABB(0, 0, 0, 0, 0, 0));
            root.removeGlueByUuid(id);
            lastSnakeTargets.remove(id);
            if (selectedUUID != null && selectedUUID.equals(id)) {
                selectedUUID = null; selectedFace = null; lastSelectedCenter = null;
                cachedSelectedOrHovered = null; entityMap.remove(id);
            }
            count++;
        }
        if (count > 0) saveBindingsNow();
        player.displayClientMessage(Component.translatable("chat.honeyglue.deleteall", count), true);
    }

    // ==================== Veil 网络包 ====================

    private static void initVeil() {
        // Looks up Veil's server packet manager once and keeps the first sendPacket overload that
        // takes an array of CustomPacketPayload. Any failure leaves the sender null, and sends
        // then use PacketDistributor.
        if (veilReady) return; veilReady = true;
        try {
            Class<?> vpmClass = Class.forName("foundry.veil.api.network.VeilPacketManager");
            Object server = vpmClass.getMethod("server").invoke(null);
            for (Method m : server.getClass().getMethods()) {
                if (!m.getName().equals("sendPacket")) continue;
                Class<?>[] params = m.getParameterTypes();
                // The parameter must be an array whose component type can hold a
                // CustomPacketPayload, so a one-element array of that type can be passed.
                if (params.length == 1 && params[0].isArray() && CustomPacketPayload.class.isAssignableFrom(params[0].getComponentType())) {
                    veilSender = server; veilSend = m;
                    LOGGER.info("Veil channel={}", m); return;
                }
            }
            LOGGER.warn("Veil sendPacket not found, using fallback");
        } catch (Exception e) { LOGGER.warn("Veil unavailable, using fallback: {}", e.toString()); }
    }

    /**
     * Applies the bounds to the local entity first, so the client sees the change at once, then
     * sends the packet. Veil is tried first; if it is missing or throws, the packet goes through
     * PacketDistributor.
     */
    private static void sendChangeBounds(UUID uuid, AABB bounds) {
        initVeil();
        HoneyGlueChangeBoundsPacket pkt = new HoneyGlueChangeBoundsPacket(bounds, uuid);
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            HoneyGlueEntity local = entityMap.get(uuid);
            // Only the selected glue gets the wider 500-block search; other glues outside the tick
            // cache are changed on the server side only.
            if (local == null && uuid.equals(selectedUUID)) {
                for (HoneyGlueEntity e : mc.level.getEntitiesOfClass(HoneyGlueEntity.class,
                        mc.player.getBoundingBox().inflate(SEARCH_RANGE_FAR),
                        x -> x.getUUID().equals(uuid))) {
                    local = e;
                    break;
                }
            }
            if (local != null) local.setBounds(bounds);
        }
        // After a successful Veil send the method returns, so the same packet is not also sent
        // through PacketDistributor.
        if (veilSend != null && veilSender != null) {
            try {
                Object arr = Array.newInstance(CustomPacketPayload.class, 1);
                Array.set(arr, 0, pkt);
                veilSend.invoke(veilSender, arr);
                return;
            } catch (Exception e) { LOGGER.error("Veil packet exception: {}", e.getMessage()); }
        }
        PacketDistributor.sendToServer(pkt);
    }

    /**
     * Sends all packets in one Veil call when a Veil sender was found, or one by one through
     * PacketDistributor otherwise. It does not touch local entities; callers do that themselves.
     */
    private static void sendPacketBatch(List<HoneyGlueChangeBoundsPacket> packets) {
        if (packets.isEmpty()) return;
        initVeil();
        if (veilSend != null && veilSender != null) {
            try {
                Object arr = Array.newInstance(CustomPacketPayload.class, packets.size());
                for (int i = 0; i < packets.size(); i++) Array.set(arr, i, packets.get(i));
                veilSend.invoke(veilSender, arr);
            } catch (Exception e) { LOGGER.error("Veil batch packet exception: {}", e.getMessage()); }
        } else {
            for (HoneyGlueChangeBoundsPacket pkt : packets) PacketDistributor.sendToServer(pkt);
        }
    }

    // ==================== 公开访问器 ====================

    static boolean isKeyDown(int key) {
        // Codes below zero read mouse buttons: -1 is button 0, -2 is button 1. Code 0 and a
        // missing window count as not pressed.
        if (window == 0 || key == 0) return false;
        if (key < 0) return GLFW.glfwGetMouseButton(window, -1 - key) == GLFW.GLFW_PRESS;
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    public static boolean isEnabled() { return enabled; }
    /**
     * Each setter stores the value and requests a throttled settings save; within 500 ms of the
     * last save, the write is deferred to a later tick.
     */
    public static void setEnabled(boolean v) { enabled = v; saveSettingsNow(); }
    public static int getSelectKey() { return selectKey; }
    public static int getSelectModifiers() { return selectModifiers; }
    /**
     * Key setters take the GLFW key or negative mouse code plus a GLFW modifier bitmask, as
     * isBindingDown reads them.
     */
    public static void setSelectKey(int key, int mods) { selectKey = key; selectModifiers = mods; saveSettingsNow(); }

    public static int getDeleteKey() { return deleteKey; }
    public static int getDeleteModifiers() { return deleteModifiers; }
    public static void setDeleteKey(int key, int mods) { deleteKey = key; deleteModifiers = mods; saveSettingsNow(); }
    public static int getDeselectKey() { return deselectKey; }
    public static int getDeselectModifiers() { return deselectModifiers; }
    public static void setDeselectKey(int key, int mods) { deselectKey = key; deselectModifiers = mods; saveSettingsNow(); }
    public static int getBindAllKey() { return bindAllKey; }
    public static int getBindAllModifiers() { return bindAllModifiers; }
    public static void setBindAllKey(int key, int mods) { bindAllKey = key; bindAllModifiers = mods; saveSettingsNow(); }
    public static int getTextPlaceKey() { return textPlaceKey; }
    public static int getTextPlaceModifiers() { return textPlaceModifiers; }
    public static void setTextPlaceKey(int key, int mods) { textPlaceKey = key; textPlaceModifiers = mods; saveSettingsNow(); }
    public static int getNextTextKey() { return nextTextKey; }
    public static int getNextTextModifiers() { return nextTextModifiers; }
    public static void setNextTextKey(int key, int mods) { nextTextKey = key; nextTextModifiers = mods; saveSettingsNow(); }
    public static int getDeleteAllKey() { return deleteAllKey; }
    public static int getDeleteAllModifiers() { return deleteAllModifiers; }
    public static void setDeleteAllKey(int key, int mods) { deleteAllKey = key; deleteAllModifiers = mods; saveSettingsNow(); }
    /** 清除指定按键绑定: 1=选择键, 2=删除键, 3=取消选中, 4=绑定全部, 5=记录文字位置, 6=下一页文字, 7=范围删除, 8=保存图案, 9=全部集合 */
    public static void clearKeyBind(int id) {
        // Ids outside 1 to 9 do nothing.
        switch (id) {
            case 1 -> setSelectKey(UNBOUND_KEY, 0);
            case 2 -> setDeleteKey(UNBOUND_KEY, 0);
            case 3 -> setDeselectKey(UNBOUND_KEY, 0);
            case 4 -> setBindAllKey(UNBOUND_KEY, 0);
            case 5 -> setTextPlaceKey(UNBOUND_KEY, 0);
            case 6 -> setNextTextKey(UNBOUND_KEY, 0);
            case 7 -> setDeleteAllKey(UNBOUND_KEY, 0);
            case 8 -> setSavePatternKey(UNBOUND_KEY, 0);
            case 9 -> setGatherAllKey(UNBOUND_KEY, 0);
        }
    }
    public static int getDeleteAllRange() { return deleteAllRange; }
    /**
     * Floors the range at 1 block.
     */
    public static void setDeleteAllRange(int v) { deleteAllRange = Math.max(1, v); saveSettingsNow(); }
    public static int getSavePatternKey() { return savePatternKey; }
    public static int getSavePatternModifiers() { return savePatternModifiers; }
    public static void setSavePatternKey(int key, int mods) { savePatternKey = key; savePatternModifiers = mods; saveSettingsNow(); }
    public static int getGatherAllKey() { return gatherAllKey; }
    public static int getGatherAllModifiers() { return gatherAllModifiers; }
    public static void setGatherAllKey(int key, int mods) { gatherAllKey = key; gatherAllModifiers = mods; saveSettingsNow(); }
    public static boolean isPatternEnabled() { return patternEnabled; }
    public static void setPatternEnabled(boolean v) { patternEnabled = v; saveSettingsNow(); }
    public static String getSelectedPatternName() { return selectedPatternName; }
    public static void setSelectedPatternName(String v) { selectedPatternName = v; saveSettingsNow(); }
    /**
     * Returns the live list; callers that change it must save it through storage themselves.
     */
    public static List<HoneyGlueStorage.PatternData> getPatterns() { return patterns; }
    public static boolean isFollowEnabled() { return followEnabled; }
    public static void setFollowEnabled(boolean v) { followEnabled = v; saveSettingsNow(); }
    public static boolean isAllFollowEnabled() { return allFollowEnabled; }
    public static void setAllFollowEnabled(boolean v) { allFollowEnabled = v; saveSettingsNow(); }
    public static int getSelectedColor() { return colorSelected; }
    /**
     * Forces full alpha, keeping only the RGB bits of the argument.
     */
    public static void setSelectedColor(int c) { colorSelected = c & 0xFFFFFF | 0xFF000000; saveSettingsNow(); }
    public static int getHoveredColor() { return colorHovered; }
    public static void setHoveredColor(int c) { colorHovered = c & 0xFFFFFF | 0xFF000000; saveSettingsNow(); }
    public static int getPassiveColor() { return colorPassive; }
    /**
     * Passive outlines keep 0x50 as the alpha byte whatever alpha is passed in.
     */
    public static void setPassiveColor(int c) { colorPassive = c & 0xFFFFFF | 0x50000000; saveSettingsNow(); }
    public static boolean isBorderThickEnabled() { return borderThickEnabled; }
    public static void setBorderThickEnabled(boolean v) { borderThickEnabled = v; saveSettingsNow(); }
    public static int getBorderSelectedW() { return borderSelectedW; }
    public static void setBorderSelectedW(int v) { borderSelectedW = v; saveSettingsNow(); }
    public static int getBorderHoveredW() { return borderHoveredW; }
    public static void setBorderHoveredW(int v) { borderHoveredW = v; saveSettingsNow(); }
    public static int getBorderPassiveW() { return borderPassiveW; }
    public static void setBorderPassiveW(int v) { borderPassiveW = v; saveSettingsNow(); }
    public static boolean isSelectedNotFollow() { return selectedNotFollow; }
    public static void setSelectedNotFollow(boolean v) { selectedNotFollow = v; saveSettingsNow(); }
    public static int getSnakeSpacing() { return snakeSpacing; }
    /**
     * Clamps spacing to 1–10 history entries per follower step.
     */
    public static void setSnakeSpacing(int v) { snakeSpacing = Math.max(1, Math.min(v, 10)); saveSettingsNow(); }
    public static boolean isSmoothRenderEnabled() { return smoothRenderEnabled; }
    public static void setSmoothRenderEnabled(boolean v) { smoothRenderEnabled = v; saveSettingsNow(); }
    public static boolean isRenderSelectedEnabled() { return renderSelectedEnabled; }
    public static void setRenderSelectedEnabled(boolean v) { renderSelectedEnabled = v; saveSettingsNow(); }
    public static boolean isRenderAllEnabled() { return renderAllEnabled; }
    public static void setRenderAllEnabled(boolean v) { renderAllEnabled = v; saveSettingsNow(); }
    public static boolean isRenderListedEnabled() { return renderListedEnabled; }
    public static void setRenderListedEnabled(boolean v) { renderListedEnabled = v; saveSettingsNow(); }
    public static boolean isPlaceAnimEnabled() { return placeAnimEnabled; }
    public static void setPlaceAnimEnabled(boolean v) { placeAnimEnabled = v; saveSettingsNow(); }
    public static boolean isRenderFillEnabled() { return renderFillEnabled; }
    public static void setRenderFillEnabled(boolean v) { renderFillEnabled = v; saveSettingsNow(); }
    public static boolean isAutoSelect() { return autoSelectEnabled; }
    public static void setAutoSelect(boolean v) { autoSelectEnabled = v; saveSettingsNow(); }
    public static int getFollowDistance() { return followDistance; }
    public static void setFollowDistance(int v) { followDistance = v; saveSettingsNow(); }
    public static boolean isAutoAddEnabled() { return autoAddEnabled; }
    /**
     * Turning auto-add on also binds nearby glues at once when in a world, instead of waiting for
     * the 200-tick cleanup cycle.
     */
    public static void setAutoAddEnabled(boolean v) {
        autoAddEnabled = v;
        saveSettingsNow();
        if (v) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null && mc.player != null) {
                autoAddNearbyGlues(mc);
            }
        }
    }
    public static int getAutoAddRange() { return autoAddRange; }
    public static void setAutoAddRange(int v) { autoAddRange = v; saveSettingsNow(); }

    /**
     * Only root-level bindings, as a live view; use getRoot for the whole tree.
     */
    public static Collection<BoundGlueInfo> getBoundGlues() { return root.glues.values(); }
    public static FolderNode getRoot() { return root; }

    /**
     * One more than the highest number after the four-character bind prefix anywhere in the tree.
     * For example, "蜂蜜胶-3", "蜂蜜胶-7" and an unparseable "蜂蜜胶-x" give 8.
     */
    private static int nextBindNumber() {
        int max = 0;
        for (BoundGlueInfo g : root.allGlues()) {
            if (g.name().startsWith("蜂蜜胶-")) try { max = Math.max(max, Integer.parseInt(g.name().substring(4))); } catch (NumberFormatException ignored) {}
        }
        return max + 1;
    }
    /**
     * Same scheme for auto-selected names, whose prefix is three characters long.
     */
    private static int nextAutoNumber() {
        int max = 0;
        for (BoundGlueInfo g : root.allGlues()) {
            if (g.name().startsWith("自动-")) try { max = Math.max(max, Integer.parseInt(g.name().substring(3))); } catch (NumberFormatException ignored) {}
        }
        return max + 1;
    }

    /**
     * Always binds at the root level; an existing root entry with the same name is replaced.
     */
    public static void bindGlue(String name, UUID uuid, Vec3 center, Vec3 size) {
        root.glues.put(name, new BoundGlueInfo(name, uuid, center, size));
        saveBindingsNow();
    }
    public static void unbindGlue(String name) { unbindGlue(root, name); }
    /**
     * Removes by name from the given folder only. It also drops the snake target and clears the
     * selection when the removed glue was selected, then saves.
     */
    public static void unbindGlue(FolderNode folder, String name) {
        BoundGlueInfo info = folder.glues.remove(name);
        if (info != null) lastSnakeTargets.remove(info.uuid());
        if (info != null && selectedUUID != null && selectedUUID.equals(info.uuid())) {
            selectedUUID = null; selectedFace = null; lastSelectedCenter = null; cachedSelectedOrHovered = null;
        }
        saveBindingsNow();
    }

    public static void renameBoundGlue(String oldName, String newName) { renameBoundGlue(root, oldName, newName); }
    /**
     * An existing entry under newName is replaced. Because the old key is removed first, the
     * renamed entry moves to the end of the folder's order.
     */
    public static void renameBoundGlue(FolderNode folder, String oldName, String newName) {
        BoundGlueInfo info = folder.glues.remove(oldName);
        if (info != null) folder.glues.put(newName, new BoundGlueInfo(newName, info.uuid(), info.lastCenter(), info.size()));
        saveBindingsNow();
    }
    public static void selectBoundGlue(String name) { selectBoundGlue(root, name); }
    /**
     * Takes the stored center and size as the selection's last known state, so the follow and
     * rebind logic can work before the entity is seen. It saves because the selection is stored
     * with the bindings.
     */
    public static void selectBoundGlue(FolderNode folder, String name) {
        BoundGlueInfo info = folder.glues.get(name);
        if (info != null) {
            selectedUUID = info.uuid(); selectedFace = Direction.UP;
            lastSelectedCenter = info.lastCenter(); lastSelectedSize = info.size(); lastFollowPos = info.lastCenter();
            cachedSelectedOrHovered = null; saveBindingsNow();
        }
    }
    /**
     * Saves because the stored bindings include the selected UUID.
     */
    public static void clearSelectedGlue() {
        selectedUUID = null; selectedFace = null; lastSelectedCenter = null;
        lastSelectedSize = Vec3.ZERO; cachedSelectedOrHovered = null; saveBindingsNow();
    }
    /**
     * If the UUID is not in the tree, it is still selected, but center, size and follow position
     * keep their previous values.
     */
    public static void restoreSelection(UUID uuid) {
        selectedUUID = uuid; selectedFace = Direction.UP;
        BoundGlueInfo found = root.findGlueByUuid(uuid);
        if (found != null) { lastSelectedCenter = found.lastCenter(); lastSelectedSize = found.size(); lastFollowPos = found.lastCenter(); }
    }

    /**
     * Timestamps and pending flags for the two save throttles; onClientTick retries pending saves
     * each tick.
     */
    private static long lastSettingsSaveTime = 0;
    private static long lastBindSaveTime = 0;
    private static boolean settingsSavePending = false;
    private static boolean bindingsSavePending = false;
    /**
     * Writes every setting as one record. It does nothing until settings have been loaded for this
     * world, so early calls cannot overwrite stored values with defaults.
     */
    private static void saveSettingsNow() {
        if (!settingsLoaded) return;
        long now = System.currentTimeMillis();
        // Calls within 500 ms of the last save are deferred: the tick writes them once the
        // window has passed, and leaving the world writes them at once.
        if (now - lastSettingsSaveTime < 500) { settingsSavePending = true; return; }
        settingsSavePending = false;
        lastSettingsSaveTime = now;
        HoneyGlueStorage.saveSettings(new HoneyGlueStorage.Settings(
                enabled, autoSelectEnabled, followEnabled, allFollowEnabled, followDistance, autoAddEnabled, autoAddRange,
                selectKey, selectModifiers, deleteKey, deleteModifiers, deselectKey, deselectModifiers,
                colorSelected, colorHovered, colorPassive, borderThickEnabled,
                borderSelectedW, borderHoveredW, borderPassiveW, selectedNotFollow, snakeSpacing, smoothRenderEnabled,
                bindAllKey, bindAllModifiers, renderSelectedEnabled, renderAllEnabled, renderListedEnabled,
                textPlaceKey, textPlaceModifiers, nextTextKey, nextTextModifiers, placeAnimEnabled, renderFillEnabled,
                deleteAllKey, deleteAllModifiers, deleteAllRange, savePatternKey, savePatternModifiers,
                patternEnabled, selectedPatternName, gatherAllKey, gatherAllModifiers
        ));
    }
    /**
     * Writes the whole tree plus the selected UUID.
     */
    static void saveBindingsNow() {
        // The bound-UUID set used for rendering is rebuilt on every call, throttled or not.
        rebuildUuidCache();
        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last successful save are deferred: the tick writes them
        // once the window has passed, and leaving the world writes them at once.
        if (now - lastBindSaveTime < 1000) { bindingsSavePending = true; return; }
        bindingsSavePending = false;
        lastBindSaveTime = now;
        HoneyGlueStorage.saveBindings(root, selectedUUID);
    }

    // ==================== 文件夹操作 ====================

    static void cleanFolderForReplace(FolderNode f) {
        // Drops snake targets for the glues of a folder that is about to be replaced by a
        // same-named one.
        for (BoundGlueInfo g : f.allGlues()) lastSnakeTargets.remove(g.uuid());
    }

    /**
     * Moves a binding between folders under the same name. Any entry of that name already in the
     * target is discarded.
     */
    static void moveGlue(FolderNode from, String name, FolderNode to) {
        BoundGlueInfo info = from.glues.remove(name);
        if (info == null) return;
        // Removing first means the moved entry goes to the end of the target's order; a plain put
        // on an existing key would keep the old position.
        if (to.glues.containsKey(name)) { to.glues.remove(name); }
        to.glues.put(name, info);
        saveBindingsNow();
    }

    /**
     * Moves a folder under a new parent. A same-named folder already there is replaced, and its
     * glues' snake targets are cleared first.
     */
    static void moveFolder(FolderNode fromParent, String name, FolderNode toParent) {
        FolderNode f = fromParent.subs.remove(name);
        if (f == null) return;
        if (toParent.subs.containsKey(name)) { cleanFolderForReplace(toParent.subs.get(name)); }
        toParent.subs.put(name, f);
        saveBindingsNow();
    }

    /**
     * Updates the node's own name before reinserting it, so the map key and node name stay in
     * step. A sibling already using newName is replaced.
     */
    static void renameFolder(FolderNode parent, String oldName, String newName) {
        FolderNode f = parent.subs.remove(oldName);
        if (f == null) return;
        f.name = newName;
        if (parent.subs.containsKey(newName)) { cleanFolderForReplace(parent.subs.get(newName)); }
        parent.subs.put(newName, f);
        saveBindingsNow();
    }

    /**
     * Removes the subtree with its snake targets, clears the selection if the selected glue was
     * inside it, and saves.
     */
    static void deleteFolder(FolderNode parent, String name) {
        FolderNode f = parent.subs.remove(name);
        if (f == null) return;
        for (BoundGlueInfo g : f.allGlues()) lastSnakeTargets.remove(g.uuid());
        if (selectedUUID != null && f.findGlueByUuid(selectedUUID) != null) {
            selectedUUID = null; selectedFace = null; lastSelectedCenter = null; cachedSelectedOrHovered = null;
        }
        saveBindingsNow();
    }

    // ==================== 文字放置 ====================

    static int placeText(String text) {
        // Sends bound glues, in tree order, to the block positions TextPlacer gives for the text.
        // Glues past the needed count, or past the available positions, go to the block under the
        // player. Returns the number placed, or -1 when not in a world or when fewer glues are
        // bound than the text needs.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return -1;
        int need = TextPlacer.countNeeded(text);
        // 收集所有已绑胶水（含子文件夹）
        List<BoundGlueInfo> all = root.allGlues();
        // Refuses the whole placement rather than drawing a partial text.
        if (all.size() < need) return -1;
        // 展开文字到位置
        BlockPos start = textPlacePos != null ? textPlacePos
                : mc.player.blockPosition().offset(0, 0, 3);
        // Facing is the player's horizontal direction recorded with the start position, or NORTH
        // if none was recorded this session.
        List<BlockPos> positions = TextPlacer.expand(text, start, textPlaceFacing);
        BlockPos feetBp = BlockPos.containing(mc.player.position().subtract(0, 1, 0));
        int placed = 0;
        List<HoneyGlueChangeBoundsPacket> pkts = new ArrayList<>(all.size());
        for (int i = 0; i < all.size(); i++) {
            BoundGlueInfo info = all.get(i);
            BlockPos bp;
            // Positions are consumed in order, one per glue, only while both the needed count and
            // the list allow it.
            if (i < need && placed < positions.size()) {
                bp = positions.get(placed);
                placed++;
            } else {
                bp = feetBp;
            }
            // 立即移动本地实体
            HoneyGlueEntity local = entityMap.get(info.uuid());
            // Local entities are moved right away; the server is reached by the single batch sent
            // after the loop.
            if (local != null) local.setBounds(new AABB(bp));
            // 收集到批量包
            pkts.add(new HoneyGlueChangeBoundsPacket(new AABB(bp), info.uuid()));
            lastSnakeTargets.put(info.uuid(), Vec3.atCenterOf(bp));
            if (placeAnimEnabled) placeAnimUuids.put(info.uuid(), 20);
        }
        // 一次性批量发送所有包
        sendPacketBatch(pkts);
        saveBindingsNow();
        // The count can be below need when TextPlacer returns fewer positions than countNeeded.
        return placed;
    }

    /**
     * Searches the whole tree, so subfolder bindings count as bound.
     */
    private static BoundGlueInfo findBoundByUuid(UUID uuid) { return root.findGlueByUuid(uuid); }
}
