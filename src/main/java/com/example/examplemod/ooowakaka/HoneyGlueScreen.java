/*
 * Drives a client-side screen for the glues kept by HoneyGluePet. A centred panel has three tabs:
 * one lists the current folder's subfolders and glues, one holds toggles, sliders and colour
 * pickers, and one captures key or mouse bindings. recalcLayout fixes the panel and content
 * rectangles. buildWidgets rebuilds entry hit boxes, edit boxes and toggles from current state, so
 * each change of folder, scroll, tab or expansion flag is followed by a rebuild. render draws from
 * that state and the mouse handlers recompute the same geometry, so drawn and clickable positions
 * must change together. The input handlers check popup and edit-mode flags first, then swallow or
 * redirect input.
 */
package com.example.examplemod.ooowakaka;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Does not pause the game, and draws its registered widgets itself inside render instead of
 * through the base class's render.
 */
public class HoneyGlueScreen extends Screen {

    /**
     * Upper bounds for the panel; recalcLayout also keeps a 10 px margin on each side, so on a 300
     * x 200 GUI-scaled screen the panel becomes 280 x 180.
     */
    private static final int MAX_PANEL_W = 350;
    private static final int MAX_PANEL_H = 240;
    /**
     * Height of the tab strip along the top of the panel; the content starts TAB_H + PADDING below
     * the panel top, and tab clicks test only this strip.
     */
    private static final int TAB_H = 14;
    private static final int PADDING = 8;
    /**
     * Vertical pitch of one manage-tab row; each row's hit box is ENTRY_H - 2 high, leaving a 2 px
     * gap between rows.
     */
    private static final int ENTRY_H = 20;
    /**
     * Extra gap between the folder rows and the glue rows, added only when both groups are
     * present; build, render and click code all add it under that same condition.
     */
    private static final int SEP_H = 8;
    /**
     * Strip at the bottom of the content area kept for the new-folder, select-all and [T] row. The
     * list viewport, its scissor and the scrollbar all stop BOTTOM_PAD above the content bottom,
     * and list clicks inside the strip are ignored.
     */
    private static final int BOTTOM_PAD = 20;
    /**
     * Width of the manage-list scrollbar, placed 4 px in from the right edge of the content area.
     */
    private static final int SCROLLBAR_W = 4;

    /**
     * Colours are ARGB as GuiGraphics.fill takes them. The high byte is alpha, so the hover,
     * divider and scrollbar colours with small top bytes only tint what lies under them.
     */
    private static final int C_PANEL_BG = 0xF01C1C2E;
    private static final int C_PANEL_BORDER = 0xFF3E3E5C;
    private static final int C_TAB_BG = 0xFF222238;
    private static final int C_TAB_HOVER = 0xFF2C2C48;
    private static final int C_ACCENT = 0xFF5B8DEF;
    private static final int C_DANGER = 0xFFE85D5D;
    private static final int C_TEXT = 0xFFECECF5;
    private static final int C_TEXT_DIM = 0xFF9A9AB8;
    private static final int C_GREEN = 0xFF4ECB71;
    private static final int C_RED = 0xFFE85D5D;
    private static final int C_ROW_HOVER = 0x1A5B8DEF;
    private static final int C_SLIDER_TRACK = 0xFF3A3A58;
    private static final int C_SLIDER_FILL = 0xFF5B8DEF;
    private static final int C_SCROLL_BG = 0x08FFFFFF;
    private static final int C_SCROLL_THUMB = 0x35FFFFFF;
    private static final int C_BTN_BG = 0xFF2E2E48;
    private static final int C_BTN_HOVER = 0xFF454570;
    private static final int C_DIVIDER = 0x0CFFFFFF;
    private static final int C_CHECKBOX_BG = 0xFF252540;
    private static final int C_TOGGLE_OFF = 0xFF3A3A58;
    private static final int C_KNOB = 0xFFE8E8F5;

    /**
     * Translated once when the class is initialised, not on each frame; the order gives the tab
     * indices 0, 1 and 2 held in activeTab.
     */
    private static final String[] TAB_LABELS = {
            Component.translatable("tab.honeyglue.manage").getString(), Component.translatable("tab.honeyglue.settings").getString(), Component.translatable("tab.honeyglue.keybinds").getString()
    };
    /**
     * Must equal the length of TAB_LABELS; tab width is panelW / TAB_COUNT in render, mouseClicked
     * and mouseMoved alike.
     */
    private static final int TAB_COUNT = 3;

    /**
     * Set only by recalcLayout. The content rectangle is the panel minus PADDING on every side and
     * minus the tab strip at the top; nearly every draw and hit-test position is an offset from
     * contentX and contentY.
     */
    private int panelX, panelY, panelW, panelH;
    private int contentX, contentY, contentW, contentH;

    /**
     * 0 is the manage tab, 1 settings, 2 key binds. hoveredTab is -1 when the cursor is off the
     * tab strip and is refreshed only in mouseMoved.
     */
    private int activeTab = 0;
    private int hoveredTab = -1;

    /**
     * Pixel scroll of the manage list and its limit, both recomputed by buildManageTab; a
     * maxScroll of 0 hides the scrollbar and turns off wheel scrolling of the list.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    /**
     * Separate pixel scroll for the settings tab. Its limit is computed at the end of
     * buildSettingsTab, and the value survives rebuilds but is zeroed by setTab.
     */
    private int settingsScroll = 0;
    private int settingsMaxScroll = 0;
    /**
     * Index of the glue being renamed in the iteration order of currentFolder.glues, or -1. The
     * index is turned back into a glue by copying the map's values into a list, so it only holds
     * while that order stays the same.
     */
    private int renamingIdx = -1;
    private EditBox renameBox;
    private Button renameConfirmBtn;
    /**
     * Name of the subfolder being renamed, or null. It and the other edit modes are checked in a
     * fixed order by keyPressed and charTyped, so only the first active one gets keys.
     */
    private String renamingFolder = null;
    private boolean creatingFolder = false;
    private EditBox newFolderBox;
    private Button newFolderConfirmBtn;
    private Button newFolderCancelBtn;
    /**
     * Name of the subfolder awaiting delete confirmation. While it is set, buildManageTab builds
     * no entries and renderManageTab shows the confirm prompt instead of the list.
     */
    private String deletePending = null;
    /**
     * Name of the folder or glue whose move popup is open. moveIsFolder says which it is, and so
     * which HoneyGluePet move call executeMove makes and which folders collectMoveTargets offers.
     */
    private String movePending = null;
    private boolean moveIsFolder = false;

    /**
     * Glue names ticked with the right-hand boxes. It is keyed by name only and enterFolder and
     * goBack leave it as is; setTab, the deselect-all button and a delete action clear it.
     */
    private final Set<String> multiSelected = new HashSet<>();

    private boolean editingSnakeSpacing = false;
    private EditBox snakeSpacingBox;

    /**
     * True while the text-placement popup is open. The popup, its edit box and the queue scroll
     * are all drawn and handled by hand, not as registered widgets.
     */
    private boolean placingText = false;
    private EditBox textPlacerBox;
    /**
     * First visible index of the text queue, shown three rows at a time; render and the click
     * handler clamp it against the current queue length.
     */
    private int queueScroll = 0;

    /**
     * Recreated by each buildSettingsTab and set to null by buildWidgets otherwise.
     * renderSettingsTab dereferences them, and it is only reached while the settings tab is
     * active.
     */
    private ToggleWidget autoSelectToggle;
    private ToggleWidget followToggle;
    private ToggleWidget allFollowToggle;
    private ToggleWidget autoAddToggle;
    private ToggleWidget borderThickToggle;
    private ToggleWidget patternToggle;

    /**
     * Expansion flags for settings rows. Each adds a fixed height under its row in
     * buildSettingsTab, so flipping one needs a rebuild to move every row below it.
     */
    private boolean followSliderExpanded = false;
    private boolean autoAddSliderExpanded = false;
    private boolean renderExpanded = false;
    private boolean textPlaceExpanded = false;
    private boolean colorConfigExpanded = false;
    private boolean allFollowSubExpanded = false;
    private boolean borderSliderExpanded = false;
    /**
     * Set when a drag starts on a slider or the scrollbar. mouseDragged follows the first one set,
     * in a fixed order, and mouseReleased clears them.
     */
    private boolean draggingFollowSlider = false;
    private boolean draggingAutoAddSlider = false;
    private boolean draggingDeleteAllSlider = false;
    private boolean draggingScrollbar = false;
    private boolean draggingBorderSlider = false;
    /**
     * Colour slider being dragged, as colour row * 3 + channel (rows 0 selected, 1 hovered, 2
     * passive; channels 0 red, 1 green, 2 blue), or -1. Id 5, for example, is the hovered colour's
     * blue channel.
     */
    private int draggingColorSlider = -1;
    private int draggingBorderSliderType = 0; // 0=selected,1=hovered,2=passive

    /**
     * Editing buffer for the three highlight colours as 0 to 255 channels. It is filled from
     * HoneyGluePet when the highlight row is expanded, and each colour is written back when a drag
     * on one of its sliders ends.
     */
    private final int[][] colorRGB = new int[3][3];

    /**
     * Hover state of each key row's button as of the last rendered frame. mouseClicked acts on
     * these, so a click hits whatever row the previous frame saw under the cursor.
     */
    private boolean selectKeyBindHovered = false;
    private boolean deleteKeyBindHovered = false;
    private boolean deselectKeyBindHovered = false;
    private boolean bindAllKeyBindHovered = false;
    private boolean textPlaceKeyBindHovered = false;
    private boolean nextTextKeyBindHovered = false;
    private boolean deleteAllKeyBindHovered = false;
    private boolean savePatternKeyBindHovered = false;
    private boolean gatherAllKeyBindHovered = false;
    private boolean deleteAllSubExpanded = false;
    private boolean patternSubExpanded = false;
    private boolean patternPopupOpen = false;
    private int patternScroll = 0;
    private String patternRenamePending = null;
    private EditBox patternRenameBox;
    /**
     * Id of the key row now capturing input, 1 to 9 in the order drawn, or 0. The same ids pick
     * the setter in mouseClicked and keyPressed and are passed to clearKeyBind.
     */
    private int listeningFor = 0;
    /**
     * Key row id whose x box, or whose key button, was under the cursor in the last frame, or 0;
     * renderKeybindsTab zeroes both before drawing.
     */
    private int deleteBindHoveredFor = 0;
    private int keyBtnHoveredFor = 0;

    /**
     * Unscrolled top y of each settings row, set by buildSettingsTab. Drawing and hit-testing
     * subtract settingsScroll from these, and the toggle widgets are moved to the scrolled y on
     * every frame.
     */
    private int syAutoSelect;
    private int syFollow;
    private int syAllFollow;
    private int syAutoAdd;
    private int syHighlight;
    private int syRender;
    private int syText;
    private int syDeleteAll;
    private int syPattern;
    private int syBorder;

    /**
     * Folder whose contents the manage tab shows. navStack holds the folders above it, most recent
     * on top, and being non-empty is what turns on the breadcrumb strip, the back link and the
     * go-up step of Escape.
     */
    private HoneyGluePet.FolderNode currentFolder;
    private final Deque<HoneyGluePet.FolderNode> navStack = new ArrayDeque<>();

    /**
     * Hit box of one subfolder row as built, already shifted by scroll. w covers only the name
     * area: the three action buttons start 4 px past it, inside the 66 px taken off the row width.
     */
    private record FolderEntry(String name, int x, int y, int w, int h) {
    }

    private final List<FolderEntry> folderEntries = new ArrayList<>();

    /**
     * Hit box of one glue row. idx is its position in currentFolder.glues order, and selected
     * records whether its UUID matched HoneyGluePet's selected glue at build time, so it holds
     * only until the next rebuild.
     */
    private record GlueEntry(int idx, String name, int x, int y, int w, int h, boolean selected) {
    }

    private final List<GlueEntry> glueEntries = new ArrayList<>();

    /**
     * Boolean setter shape for ToggleWidget, so setters taking a primitive boolean, such as
     * HoneyGluePet::setAutoSelect, can be passed as method references.
     */
    @FunctionalInterface
    private interface BoolConsumer {
        void accept(boolean value);
    }

    /**
     * Labelled on/off switch that holds no state of its own. It reads through getter on every
     * frame and writes the negated value through setter on a left click, so a change made anywhere
     * else shows at once.
     */
    private class ToggleWidget extends AbstractWidget {
        private final String label;
        private final BooleanSupplier getter;
        private final BoolConsumer setter;
        /**
         * Set on every frame by renderSettingsTab, to the accent colour while the widget's row is
         * hovered.
         */
        int textColor = C_TEXT;
        /**
         * Knob position from 0 (off) to 1 (on), eased toward the real state in renderWidget.
         */
        float knobSmooth;

        ToggleWidget(int x, int y, int w, String label, BooleanSupplier getter, BoolConsumer setter) {
            super(x, y, w, 16, Component.empty());
            this.label = label;
            this.getter = getter;
            this.setter = setter;
            // Starting at the current state keeps the knob from sliding when the screen opens.
            this.knobSmooth = getter.getAsBoolean() ? 1f : 0f;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            boolean on = getter.getAsBoolean();
            // The 22 x 12 track sits 24 px in from the widget's right edge and 3 px below its top,
            // with the label at the left.
            int tx = getX() + width - 24, ty = getY() + 3, trackW = 22, trackH = 12;
            g.drawString(font, label, getX() + 2, getY() + 2, textColor);
            int trackColor = on ? C_SLIDER_FILL : C_TOGGLE_OFF;
            g.fill(tx, ty, tx + trackW, ty + trackH, trackColor);
            float target = on ? 1f : 0f;
            // Moves 45% of the remaining distance each frame: from off to on the knob goes 0.45,
            // 0.70, 0.83, 0.91 and so on, so its speed depends on frame rate and it never quite
            // lands on 1.
            knobSmooth += (target - knobSmooth) * 0.45f;
            // The knob is 8 px wide on a 22 px track, so it travels 14 px; at knobSmooth 1 its
            // right edge meets the end of the track.
            int knobX = tx + (int) (knobSmooth * 14);
            g.fill(knobX, ty + 1, knobX + 8, ty + trackH - 1, C_KNOB);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int btn) {
            // The whole widget, label included, is the click target; clicks with other buttons are
            // not consumed.
            if (!this.isMouseOver(mx, my)) return false;
            if (btn == 0) {
                setter.accept(!getter.getAsBoolean());
                return true;
            }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput o) {
        }
    }

    /**
     * Translates a key with optional arguments and flattens the result to a plain String, ready
     * for drawing and for width measuring.
     */
    private static String t(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    protected HoneyGlueScreen() {
        super(Component.literal("HoneyGlue 管理"));
    }

    /**
     * Points currentFolder at the root; rebuildWidgets below keeps whatever folder is current and
     * only falls back to the root when none is set.
     */
    @Override
    protected void init() {
        super.init();
        this.currentFolder = HoneyGluePet.getRoot();
        recalcLayout();
        buildWidgets();
    }

    @Override
    protected void rebuildWidgets() {
        super.rebuildWidgets();
        if (currentFolder == null) currentFolder = HoneyGluePet.getRoot();
        recalcLayout();
        buildWidgets();
    }

    /**
     * Example on a 300 x 200 GUI-scaled screen: the panel is 280 x 180 at (10, 10), and the
     * content sits at (18, 32), 264 wide and 150 high, since 180 - 14 - 16 = 150.
     */
    private void recalcLayout() {
        panelW = Math.min(MAX_PANEL_W, this.width - 20);
        panelH = Math.min(MAX_PANEL_H, this.height - 20);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        contentX = panelX + PADDING;
        contentY = panelY + TAB_H + PADDING;
        contentW = panelW - PADDING * 2;
        contentH = panelH - TAB_H - PADDING * 2;
    }

    /**
     * Removes every registered widget and forgets the references, then rebuilds for the active
     * tab; the key-binds tab registers nothing and is drawn by hand. textPlacerBox,
     * snakeSpacingBox and patternRenameBox are never registered, are left untouched here and
     * survive rebuilds.
     */
    private void buildWidgets() {
        this.clearWidgets();
        glueEntries.clear();
        folderEntries.clear();
        renameBox = null;
        renameConfirmBtn = null;
        newFolderBox = null;
        newFolderConfirmBtn = null;
        newFolderCancelBtn = null;
        autoSelectToggle = null;
        followToggle = null;
        allFollowToggle = null;
        autoAddToggle = null;
        patternToggle = null;
        borderThickToggle = null;
        if (activeTab == 0) buildManageTab();
        else if (activeTab == 1) buildSettingsTab();
    }

    /**
     * Does nothing when the tab is already active, so clicking the current tab keeps all edit
     * state.
     */
    private void setTab(int idx) {
        if (activeTab != idx) {
            activeTab = idx;
            renamingIdx = -1;
            scrollOffset = 0;
            creatingFolder = false;
            editingSnakeSpacing = false;
            renamingFolder = null;
            movePending = null;
            deletePending = null;
            placingText = false;
            textPlacerBox = null;
            // Switching tabs drops every pending edit (the text popup too), the multi-selection
            // and any key capture, and returns to the root folder.
            multiSelected.clear();
            listeningFor = 0;
            settingsScroll = 0;
            navStack.clear();
            currentFolder = HoneyGluePet.getRoot();
            buildWidgets();
        }
    }

    /**
     * Unknown names are ignored. The parent is pushed so goBack can return to it; per-folder edits
     * are dropped, while multiSelected and creatingFolder are kept.
     */
    private void enterFolder(String name) {
        HoneyGluePet.FolderNode sub = currentFolder.subs.get(name);
        if (sub == null) return;
        navStack.push(currentFolder);
        currentFolder = sub;
        scrollOffset = 0;
        renamingIdx = -1;
        renamingFolder = null;
        movePending = null;
        deletePending = null;
        buildWidgets();
    }

    /**
     * At the top level (empty stack) this is a no-op, which is why Escape checks navStack before
     * choosing between going up and closing.
     */
    private void goBack() {
        if (navStack.isEmpty()) return;
        currentFolder = navStack.pop();
        scrollOffset = 0;
        renamingIdx = -1;
        renamingFolder = null;
        movePending = null;
        deletePending = null;
        buildWidgets();
    }

    // -- Build: Manage Tab --

    private void buildManageTab() {
        // Lays out the current folder: subfolders first, an optional separator, then glues, each
        // ENTRY_H apart and offset by scroll and by the breadcrumb strip. The records it fills are
        // the hit boxes that mouseClicked tests, and it places the rename and new-folder edit
        // boxes. It returns early while a delete prompt or the text popup is open, leaving both
        // lists empty.
        if (deletePending != null) return;
        if (placingText) return;

        int foldN = currentFolder.subs.size();
        int glueN = currentFolder.glues.size();
        boolean hasFolders = foldN > 0;
        boolean hasGlues = glueN > 0;
        // A 14 px strip for the folder title and back link, present only when the stack is
        // non-empty.
        int breadOff = !navStack.isEmpty() ? 14 : 0;

        // Example: 3 folders and 5 glues give 60 + 8 + 100 = 168 px. With contentH 150 and the 14
        // px strip the viewport is 150 - 4 - 14 - 20 = 112 px, so maxScroll is 56.
        int totalH = foldN * ENTRY_H + (hasFolders && hasGlues ? SEP_H : 0) + glueN * ENTRY_H;
        maxScroll = Math.max(0, totalH - (contentH - 4 - breadOff - BOTTOM_PAD));
        // Clamping here pulls the offset back when the list has shrunk, for example after a
        // delete.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);

        folderEntries.clear();
        glueEntries.clear();

        int listX = contentX + 4;
        // Row width: content width minus 8 px padding, the 4 px scrollbar and a 6 px gap.
        int listW = contentW - 8 - 4 - 6;
        // Entries scrolled above the viewport get a y above contentY; render culls them and the
        // scissor clips partial ones.
        int y = contentY + 2 - scrollOffset + breadOff;

        for (var sub : currentFolder.subs.values()) {
            folderEntries.add(new FolderEntry(sub.name, listX, y, listW - 66, ENTRY_H - 2));
            y += ENTRY_H;
        }
        if (hasFolders && hasGlues) y += SEP_H;
        int gi = 0;
        for (var info : currentFolder.glues.values()) {
            // Selection is matched by UUID against HoneyGluePet's selected glue; a null selected
            // UUID leaves every row unselected.
            boolean sel = HoneyGluePet.getSelectedUUID() != null
                    && HoneyGluePet.getSelectedUUID().equals(info.uuid());
            glueEntries.add(new GlueEntry(gi, info.name(), listX, y, listW, ENTRY_H - 2, sel));
            y += ENTRY_H;
            gi++;
        }
        // The index is turned back into a glue through a list copy of the map values, so it must
        // follow the same order as when renamingIdx was set; an out-of-range index builds no box.
        if (renamingIdx >= 0 && renamingIdx < glueN)
            buildRenameWidgets(new ArrayList<>(currentFolder.glues.values()).get(renamingIdx));

        // The folder's row is found by walking the key set to its position, and the box y repeats
        // the entry y formula so the box covers that row.
        if (renamingFolder != null && currentFolder.subs.containsKey(renamingFolder)) {
            int foldIdx = 0;
            int foundIdx = -1;
            for (String s : currentFolder.subs.keySet()) {
                if (s.equals(renamingFolder)) {
                    foundIdx = foldIdx;
                    break;
                }
                foldIdx++;
            }
            if (foundIdx >= 0) {
                int boxY = contentY + 2 - scrollOffset + breadOff + foundIdx * ENTRY_H;
                // Leaves 20 px at the right for the 18 px confirm button and a 2 px gap.
                int inputW = contentW - 8 - 4 - 20;
                renameBox = new EditBox(font, contentX + 4, boxY + 2, inputW, 16, Component.literal(renamingFolder));
                renameBox.setValue(renamingFolder);
                renameBox.setFocused(true);
                addRenderableWidget(renameBox);
                renameConfirmBtn = Button.builder(Component.literal("\u2713"), b -> confirmFolderRename()).pos(contentX + 4 + inputW + 2, boxY + 1).size(18, 18).build();
                addRenderableWidget(renameConfirmBtn);
            }
        }

        // The new-folder box sits in the bottom strip where the new-folder and select-all row
        // would otherwise be drawn; renderManageTab skips that row while creatingFolder is set.
        if (creatingFolder) {
            int inputW = contentW - 8 - 4 - 20;
            int boxY = contentY + contentH - 22;
            newFolderBox = new EditBox(font, contentX + 4, boxY, inputW, 16, Component.literal(""));
            newFolderBox.setFocused(true);
            addRenderableWidget(newFolderBox);
            newFolderConfirmBtn = Button.builder(Component.literal("\u2713"), b -> confirmNewFolder()).pos(contentX + 4 + inputW + 2, boxY - 1).size(18, 18).build();
            addRenderableWidget(newFolderConfirmBtn);
            newFolderCancelBtn = Button.builder(Component.literal("\u2717"), b -> cancelNewFolder()).pos(contentX + 4 + inputW + 22, boxY - 1).size(18, 18).build();
            addRenderableWidget(newFolderCancelBtn);
        }
    }

    /**
     * Recomputes the row y from folder and glue counts instead of reading glueEntries, so this
     * formula has to stay equal to the one in buildManageTab. The confirm button captures the old
     * name when it is built.
     */
    private void buildRenameWidgets(HoneyGluePet.BoundGlueInfo info) {
        int foldN = currentFolder.subs.size();
        boolean hasFolders = foldN > 0;
        boolean hasGlues = currentFolder.glues.size() > 0;
        int breadOff = !navStack.isEmpty() ? 14 : 0;
        int glueStartY = contentY + 2 - scrollOffset + breadOff + foldN * ENTRY_H + (hasFolders && hasGlues ? SEP_H : 0) + renamingIdx * ENTRY_H;
        int inputW = contentW - 8 - 4 - 20;
        renameBox = new EditBox(font, contentX + 4, glueStartY + 2, inputW, 16, Component.literal(info.name()));
        renameBox.setValue(info.name());
        renameBox.setFocused(true);
        addRenderableWidget(renameBox);
        renameConfirmBtn = Button.builder(Component.literal("\u2713"), b -> confirmRename(info.name())).pos(contentX + 4 + inputW + 2, glueStartY + 1).size(18, 18).build();
        addRenderableWidget(renameConfirmBtn);
    }

    // -- Build: Settings Tab --

    private void buildSettingsTab() {
        // Stacks the rows from contentY + 4 at an 18 px pitch; an expanded row pushes later rows
        // down by its panel height: follow 26, all-follow 54, bind range 28, colours 56, render
        // 72, text 18, delete range 28, pattern 36, border 54. Rows are placed unscrolled and the
        // render pass applies settingsScroll.
        int sx = contentX + 4;
        int sw = contentW - 8;
        int y = contentY + 4;
        // 18 px, the same row height that renderSettingsTab and mouseClicked hard-code.
        int rowH = PADDING * 2 + 2;

        syAutoSelect = y;
        autoSelectToggle = new ToggleWidget(sx, syAutoSelect, sw,
                t("label.honeyglue.autoselect"), HoneyGluePet::isAutoSelect, HoneyGluePet::setAutoSelect);
        addRenderableWidget(autoSelectToggle);

        y = syAutoSelect + rowH;
        syFollow = y;
        followToggle = new ToggleWidget(sx, syFollow, sw, t("label.honeyglue.follow"),
                HoneyGluePet::isFollowEnabled, v -> HoneyGluePet.setFollowEnabled(v));
        addRenderableWidget(followToggle);

        // With nothing expanded the rows fall at contentY + 4, + 22, + 40 and so on, ten rows in
        // all, with syBorder at contentY + 166.
        y = syFollow + rowH + (followSliderExpanded ? 26 : 0);
        syAllFollow = y;
        allFollowToggle = new ToggleWidget(sx, syAllFollow, sw, t("label.honeyglue.allfollow"),
                HoneyGluePet::isAllFollowEnabled, v -> HoneyGluePet.setAllFollowEnabled(v));
        addRenderableWidget(allFollowToggle);

        y = syAllFollow + rowH + (allFollowSubExpanded ? 54 : 0);
        syAutoAdd = y;
        autoAddToggle = new ToggleWidget(sx, syAutoAdd, sw, t("label.honeyglue.bind_range"),
                HoneyGluePet::isAutoAddEnabled, v -> HoneyGluePet.setAutoAddEnabled(v));
        addRenderableWidget(autoAddToggle);

        // The highlight, render, text and delete-range rows have no widget. They are drawn and
        // hit-tested by hand using their sy* value.
        y = syAutoAdd + rowH + (autoAddSliderExpanded ? 28 : 0);
        syHighlight = y;

        y = syHighlight + rowH + (colorConfigExpanded ? 56 : 0);
        syRender = y;

        y = syRender + rowH + (renderExpanded ? 72 : 0);
        syText = y;

        y = syText + rowH + (textPlaceExpanded ? 18 : 0);
        syDeleteAll = y;

        y = syDeleteAll + rowH + (deleteAllSubExpanded ? 28 : 0);
        syPattern = y;

        patternToggle = new ToggleWidget(sx, syPattern, sw, "脚底图案", HoneyGluePet::isPatternEnabled, v -> HoneyGluePet.setPatternEnabled(v));
        addRenderableWidget(patternToggle);

        y = syPattern + rowH + (patternSubExpanded ? 36 : 0);
        syBorder = y;

        borderThickToggle = new ToggleWidget(sx, syBorder, sw,
                t("label.honeyglue.border"), HoneyGluePet::isBorderThickEnabled, v -> HoneyGluePet.setBorderThickEnabled(v));
        addRenderableWidget(borderThickToggle);

        // Height from contentY to the end of the border panel plus 4. With nothing expanded it is
        // 166 + 18 + 4 = 188, and with contentH 150 the limit is 188 - 146 = 42 px of scroll.
        int totalH = syBorder + 18 + (borderSliderExpanded ? 54 : 0) - contentY + 4;
        settingsMaxScroll = Math.max(0, totalH - (contentH - 4));
        settingsScroll = Mth.clamp(settingsScroll, 0, settingsMaxScroll);
    }

    // -- Color helpers --
    private void syncColorsFromPet() {
        // Splits each packed 0xRRGGBB colour into red, green and blue bytes; any bits above the
        // low 24 are dropped.
        int sc = HoneyGluePet.getSelectedColor();
        colorRGB[0][0] = (sc >> 16) & 0xFF;
        colorRGB[0][1] = (sc >> 8) & 0xFF;
        colorRGB[0][2] = sc & 0xFF;
        int hc = HoneyGluePet.getHoveredColor();
        colorRGB[1][0] = (hc >> 16) & 0xFF;
        colorRGB[1][1] = (hc >> 8) & 0xFF;
        colorRGB[1][2] = hc & 0xFF;
        int pc = HoneyGluePet.getPassiveColor();
        colorRGB[2][0] = (pc >> 16) & 0xFF;
        colorRGB[2][1] = (pc >> 8) & 0xFF;
        colorRGB[2][2] = pc & 0xFF;
    }

    private void applyColor(int idx) {
        // Packs the row back as 0xRRGGBB with no alpha byte and hands it to the matching setter;
        // an index other than 0, 1 or 2 does nothing.
        int c = (colorRGB[idx][0] << 16) | (colorRGB[idx][1] << 8) | colorRGB[idx][2];
        switch (idx) {
            case 0 -> HoneyGluePet.setSelectedColor(c);
            case 1 -> HoneyGluePet.setHoveredColor(c);
            case 2 -> HoneyGluePet.setPassiveColor(c);
        }
    }

    // -- Actions --

    private void confirmRename(String oldName) {
        // A blank or unchanged name is ignored, but rename mode always ends and the list is
        // rebuilt.
        if (renameBox != null) {
            String n = renameBox.getValue().trim();
            if (!n.isEmpty() && !n.equals(oldName))
                HoneyGluePet.renameBoundGlue(currentFolder, oldName, n);
        }
        renamingIdx = -1;
        buildWidgets();
    }

    private void cancelRename() {
        renamingIdx = -1;
        buildWidgets();
    }

    private void confirmNewFolder() {
        // A blank name simply closes the box. An existing subfolder of the same name is first
        // passed to cleanFolderForReplace and then overwritten by a new empty node, so a duplicate
        // name replaces the old folder. saveBindingsNow is called right after.
        if (newFolderBox == null) return;
        String name = newFolderBox.getValue().trim();
        if (name.isEmpty()) {
            creatingFolder = false;
            buildWidgets();
            return;
        }
        if (currentFolder.subs.containsKey(name)) {
            HoneyGluePet.cleanFolderForReplace(currentFolder.subs.get(name));
        }
        currentFolder.subs.put(name, new HoneyGluePet.FolderNode(name));
        HoneyGluePet.saveBindingsNow();
        creatingFolder = false;
        buildWidgets();
    }

    private void cancelNewFolder() {
        creatingFolder = false;
        buildWidgets();
    }

    private void confirmFolderRename() {
        // Blank or unchanged names are ignored; rename mode ends either way.
        if (renameBox == null || renamingFolder == null) return;
        String newName = renameBox.getValue().trim();
        if (!newName.isEmpty() && !newName.equals(renamingFolder))
            HoneyGluePet.renameFolder(currentFolder, renamingFolder, newName);
        renamingFolder = null;
        buildWidgets();
    }

    private List<HoneyGluePet.FolderNode> collectMoveTargets() {
        // Offers the current folder's subfolders, then whatever collectFolders adds for each. When
        // a folder is moving, it and its collectFolders result are left out, so it can't be
        // dropped inside itself. The popup shows a separate root row ahead of this list.
        List<HoneyGluePet.FolderNode> list = new ArrayList<>();
        List<HoneyGluePet.FolderNode> immediate = new ArrayList<>(currentFolder.subs.values());
        if (!moveIsFolder) {
            list.addAll(immediate);
            for (var f : immediate)
                f.collectFolders(list);
        } else {
            for (var sub : immediate)
                if (!sub.name.equals(movePending))
                    list.add(sub);
            for (var sub : immediate)
                if (!sub.name.equals(movePending))
                    sub.collectFolders(list);
        }
        return list;
    }

    private void executeMove(HoneyGluePet.FolderNode dest) {
        // Choosing the folder the item is already in only closes the popup.
        if (movePending == null) return;
        if (dest == currentFolder) {
            movePending = null;
            buildWidgets();
            return;
        }
        if (moveIsFolder)
            HoneyGluePet.moveFolder(currentFolder, movePending, dest);
        else
            HoneyGluePet.moveGlue(currentFolder, movePending, dest);
        movePending = null;
        buildWidgets();
    }

    // -- Render --

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Draw order: background, panel and tabs, the active tab's content, registered widgets,
        // then on the manage tab the text popup on top. The pattern popup replaces all of it.
        renderBackground(g, mx, my, pt);

        if (patternPopupOpen) { renderPatternPopup(g, mx, my); return; }

        // Drop shadow offset 3 px right and down, behind the panel.
        drawRect(g, panelX + 3, panelY + 3, panelX + panelW + 3, panelY + panelH + 3, 0x50000000);
        drawRect(g, panelX, panelY, panelX + panelW, panelY + panelH, C_PANEL_BG);
        drawHollowRect(g, panelX, panelY, panelX + panelW, panelY + panelH, C_PANEL_BORDER);
        g.fill(panelX + 4, panelY + 1, panelX + panelW - 4, panelY + 2, 0x08FFFFFF);
        g.fill(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + 3, 0x05FFFFFF);

        // Integer division: a 280 px panel gives 93 px tabs and leaves 1 px unused at the right.
        int tabW = panelW / TAB_COUNT;
        g.fill(panelX, panelY, panelX + panelW, panelY + TAB_H + 1, 0x08000000);
        for (int i = 0; i < TAB_COUNT; i++) {
            int tx = panelX + i * tabW;
            boolean active = activeTab == i;
            boolean hover = hoveredTab == i && !active;
            if (active) {
                // The active tab is filled with the panel colour down to contentY so it merges
                // with the content area, with a short accent bar along its top.
                g.fill(tx + 1, panelY, tx + tabW - 1, contentY, C_PANEL_BG);
                g.fill(tx + 10, panelY, tx + tabW - 10, panelY + 2, C_ACCENT);
            } else if (hover)
                g.fill(tx + 1, panelY + 3, tx + tabW - 1, contentY - 1, C_TAB_HOVER);
            int tc = active ? C_ACCENT : (hover ? C_TEXT : C_TEXT_DIM);
            int lw = font.width(TAB_LABELS[i]);
            g.drawString(font, TAB_LABELS[i], tx + (tabW - lw) / 2, panelY + 4, tc);
        }
        g.fill(contentX, contentY - 1, contentX + contentW, contentY, 0x20FFFFFF);

        if (activeTab == 0) renderManageTab(g, mx, my);
        if (activeTab == 1) renderSettingsTab(g, mx, my, pt);
        if (activeTab == 2) renderKeybindsTab(g, mx, my);

        // Widgets are drawn here, after the tab content, so on the settings tab they fall inside
        // the scissor that renderSettingsTab left enabled.
        for (Renderable r : this.renderables)
            r.render(g, mx, my, pt);

        if (renameBox != null)
            renameBox.render(g, mx, my, pt);
        // Closes the scissor opened in renderSettingsTab, which does not close it itself.
        if (activeTab == 1) RenderSystem.disableScissor();
        // Drawn after the scissor is off, so the popup is not clipped to the list viewport.
        if (activeTab == 0) renderTextPopup(g, mx, my);
    }

    private void renderSettingsTab(GuiGraphics g, int mx, int my, float pt) {
        // Rows and sub-rows are drawn by hand under a scissor on the content rectangle. The toggle
        // widgets are only recoloured and moved here; render draws them later.
        int sx = contentX + 4;
        int sw = contentW - 8;
        int rowH = 18;

        int so = settingsScroll;
        // Scissor coordinates are framebuffer pixels counted from the bottom. With GUI scale 2,
        // window height 480, contentY 32 and contentH 150: y = 480 - 182 * 2 = 116, and the height
        // is 300.
        double sc = minecraft.getWindow().getGuiScale();
        int wh = minecraft.getWindow().getHeight();
        RenderSystem.enableScissor((int) (contentX * sc), (int) (wh - (contentY + contentH) * sc),
                (int) (contentW * sc), (int) (contentH * sc));

        // Every hover test uses the scrolled y; a right click tests the same box to expand the
        // row.
        boolean h1 = over(mx, my, sx, sw, syAutoSelect - so, rowH);
        autoSelectToggle.textColor = h1 ? C_ACCENT : C_TEXT;
        if (h1) drawRect(g, sx, syAutoSelect - so, sx + sw, syAutoSelect - so + rowH, C_ROW_HOVER);

        boolean h2 = over(mx, my, sx, sw, syFollow - so, rowH);
        followToggle.textColor = h2 ? C_ACCENT : C_TEXT;
        if (h2) drawRect(g, sx, syFollow - so, sx + sw, syFollow - so + rowH, C_ROW_HOVER);
        // The arrow after the label marks an expandable row and shows its state; a right click on
        // the row toggles it.
        g.drawString(font, followSliderExpanded ? "▼" : "▶", sx + font.width(t("label.honeyglue.follow")) + 4, syFollow - so + 3, h2 ? C_ACCENT : C_TEXT_DIM);
        
        boolean h3 = over(mx, my, sx, sw, syAllFollow - so, rowH);
        allFollowToggle.textColor = h3 ? C_ACCENT : C_TEXT;
        if (h3) drawRect(g, sx, syAllFollow - so, sx + sw, syAllFollow - so + rowH, C_ROW_HOVER);
        g.drawString(font, allFollowSubExpanded ? "▼" : "▶", sx + font.width(t("label.honeyglue.allfollow")) + 4, syAllFollow - so + 3, h3 ? C_ACCENT : C_TEXT_DIM);
        if (allFollowSubExpanded) renderAllFollowSub(g, mx, my, sx, sw, syAllFollow - so + rowH, rowH);

        boolean haa = over(mx, my, sx, sw, syAutoAdd - so, rowH);
        if (haa) drawRect(g, sx, syAutoAdd - so, sx + sw, syAutoAdd - so + rowH, C_ROW_HOVER);
        g.drawString(font, autoAddSliderExpanded ? "▼" : "▶", sx + font.width(t("label.honeyglue.bind_range")) + 4, syAutoAdd - so + 3, haa ? C_ACCENT : C_TEXT_DIM);
        autoAddToggle.textColor = haa ? C_ACCENT : C_TEXT;
        if (autoAddSliderExpanded) renderAutoAddSlider(g, mx, my, sx, sw, syAutoAdd - so + rowH);

        boolean h4 = over(mx, my, sx, sw, syHighlight - so, rowH);
        if (h4) drawRect(g, sx, syHighlight - so, sx + sw, syHighlight - so + rowH, C_ROW_HOVER);
        g.drawString(font, t("label.honeyglue.highlight"), sx + 2, syHighlight - so + 3, h4 ? C_ACCENT : C_TEXT);
        g.drawString(font, colorConfigExpanded ? "▼" : "▶", sx + font.width(t("label.honeyglue.highlight")) + 4, syHighlight - so + 3, h4 ? C_ACCENT : C_TEXT_DIM);
        if (colorConfigExpanded) renderColorSubs(g, mx, my, sx, sw, syHighlight - so + rowH);

        boolean hRen = over(mx, my, sx, sw, syRender - so, rowH);
        if (hRen) drawRect(g, sx, syRender - so, sx + sw, syRender - so + rowH, C_ROW_HOVER);
        g.drawString(font, t("label.honeyglue.render_display"), sx + 2, syRender - so + 3, hRen ? C_ACCENT : C_TEXT);
        g.drawString(font, renderExpanded ? "▼" : "▶", sx + font.width(t("label.honeyglue.render_display")) + 4, syRender - so + 3, hRen ? C_ACCENT : C_TEXT_DIM);
        if (renderExpanded) renderRenderSubs(g, mx, my, sx, sw, syRender - so + rowH, rowH);

        boolean hTex = over(mx, my, sx, sw, syText - so, rowH);
        if (hTex) drawRect(g, sx, syText - so, sx + sw, syText - so + rowH, C_ROW_HOVER);
        // This literal label is both drawn and measured to place the arrow, so the two uses must
        // stay identical.
        g.drawString(font, "文字放置", sx + 2, syText - so + 3, hTex ? C_ACCENT : C_TEXT);
        g.drawString(font, textPlaceExpanded ? "▼" : "▶", sx + font.width("文字放置") + 4, syText - so + 3, hTex ? C_ACCENT : C_TEXT_DIM);
        // The sub-row switch is drawn by hand, without animation; mouseClicked tests the same 26 x
        // 12 track at bx, ty + 3.
        if (textPlaceExpanded) {
            int ty = syText - so + rowH;
            boolean tH = over(mx, my, sx, sw, ty, rowH);
            if (tH) drawRect(g, sx, ty, sx + sw, ty + rowH, C_ROW_HOVER);
            boolean on = HoneyGluePet.isPlaceAnimEnabled();
            g.drawString(font, "放置过渡动画", sx + 14, ty + 3, tH ? C_ACCENT : C_TEXT);
            int bx = sx + sw - 28;
            // Track 26 px wide and an 8 px knob shifted 14 px when on; every hand-drawn switch in
            // this tab uses this shape.
            g.fill(bx, ty + 3, bx + 26, ty + 15, on ? C_SLIDER_FILL : C_TOGGLE_OFF);
            int kx = bx + (on ? 14 : 0);
            g.fill(kx, ty + 4, kx + 8, ty + 14, C_KNOB);
        }

        boolean hDel = over(mx, my, sx, sw, syDeleteAll - so, rowH);
        if (hDel) drawRect(g, sx, syDeleteAll - so, sx + sw, syDeleteAll - so + rowH, C_ROW_HOVER);
        g.drawString(font, deleteAllSubExpanded ? "▼" : "▶", sx + font.width("一键删除范围") + 4, syDeleteAll - so + 3, hDel ? C_ACCENT : C_TEXT_DIM);
        g.drawString(font, "一键删除范围", sx + 2, syDeleteAll - so + 3, hDel ? C_ACCENT : C_TEXT);
        if (deleteAllSubExpanded) renderDeleteAllSub(g, mx, my, sx, sw, syDeleteAll - so + rowH);

        boolean hPat = over(mx, my, sx, sw, syPattern - so, rowH);
        patternToggle.textColor = hPat ? C_ACCENT : C_TEXT;
        if (hPat) drawRect(g, sx, syPattern - so, sx + sw, syPattern - so + rowH, C_ROW_HOVER);
        g.drawString(font, patternSubExpanded ? "▼" : "▶", sx + font.width("脚底图案") + 4, syPattern - so + 3, hPat ? C_ACCENT : C_TEXT_DIM);
        if (patternSubExpanded) {
            int py1 = syPattern - so + rowH;
            boolean pHov = over(mx, my, sx, sw, py1, rowH);
            if (pHov) drawRect(g, sx, py1, sx + sw, py1 + rowH, C_ROW_HOVER);
            g.drawString(font, "图案选择", sx + 14, py1 + 3, pHov ? C_ACCENT : C_TEXT);
            String sel = HoneyGluePet.getSelectedPatternName();
            // An empty selected pattern name is shown as a placeholder instead of nothing.
            String selText = sel.isEmpty() ? "(无)" : sel;
            int sw2 = font.width(selText);
            g.drawString(font, selText, sx + sw - sw2 - 4, py1 + 3, C_TEXT_DIM);

            int py2 = py1 + rowH;
            boolean sHov = over(mx, my, sx, sw, py2, rowH);
            if (sHov) drawRect(g, sx, py2, sx + sw, py2 + rowH, C_ROW_HOVER);
            g.drawString(font, "丝滑渲染", sx + 14, py2 + 3, sHov ? C_ACCENT : C_TEXT);
            int bx2 = sx + sw - 28;
            g.fill(bx2, py2 + 3, bx2 + 26, py2 + 15, HoneyGluePet.isSmoothRenderEnabled() ? C_SLIDER_FILL : C_TOGGLE_OFF);
            int kx2 = bx2 + (HoneyGluePet.isSmoothRenderEnabled() ? 14 : 0);
            g.fill(kx2, py2 + 4, kx2 + 8, py2 + 14, C_KNOB);
        }

        boolean h5 = over(mx, my, sx, sw, syBorder - so, rowH);
        borderThickToggle.textColor = h5 ? C_ACCENT : C_TEXT;
        if (h5) drawRect(g, sx, syBorder - so, sx + sw, syBorder - so + rowH, C_ROW_HOVER);
        g.drawString(font, borderSliderExpanded ? "▼" : "▶", sx + font.width(t("label.honeyglue.border")) + 4, syBorder - so + 3, h5 ? C_ACCENT : C_TEXT_DIM);
        if (borderSliderExpanded) renderBorderSubs(g, mx, my, sx, sw, syBorder - so + rowH);

        // The toggles were built at unscrolled y; moving them each frame keeps their own click
        // tests in line with where the rows are drawn.
        autoSelectToggle.setY(syAutoSelect - so);
        followToggle.setY(syFollow - so);
        allFollowToggle.setY(syAllFollow - so);
        autoAddToggle.setY(syAutoAdd - so);
        patternToggle.setY(syPattern - so);
        borderThickToggle.setY(syBorder - so);

        // Drawn last, from its own position derived from syFollow and settingsScroll rather than a
        // y argument.
        if (followSliderExpanded) renderFollowSlider(g, mx, my, pt);
    }

    /**
     * Half-open box test: left and top edges inside, right and bottom edges outside.
     */
    private boolean over(double mx, double my, int sx, int sw, int y, int h) {
        return mx >= sx && mx < sx + sw && my >= y && my < y + h;
    }

    private void renderAllFollowSub(GuiGraphics g, int mx, int my, int sx, int sw, int y, int h) {
        // Three 18 px sub-rows (not-follow switch, spacing value, smooth-render switch) fill the
        // 54 px added for this expansion.
        boolean subH1 = over(mx, my, sx, sw, y, h);
        if (subH1) drawRect(g, sx, y, sx + sw, y + h, C_ROW_HOVER);
        boolean snf = HoneyGluePet.isSelectedNotFollow();
        g.drawString(font, t("label.honeyglue.not_follow"), sx + 14, y + 3, subH1 ? C_ACCENT : C_TEXT);
        int bx1 = sx + sw - 28;
        g.fill(bx1, y + 3, bx1 + 26, y + 15, snf ? C_SLIDER_FILL : C_TOGGLE_OFF);
        int kx1 = bx1 + (snf ? 14 : 0);
        g.fill(kx1, y + 4, kx1 + 8, y + 14, C_KNOB);

        int y2 = y + h;
        boolean subH2 = over(mx, my, sx, sw, y2, h);
        if (subH2 && !editingSnakeSpacing) drawRect(g, sx, y2, sx + sw, y2 + h, C_ROW_HOVER);
        g.drawString(font, t("label.honeyglue.spacing"), sx + 14, y2 + 3, subH2 && !editingSnakeSpacing ? C_ACCENT : C_TEXT);
        // The spacing box is not a registered widget: it is placed 42 px in from the right edge
        // and drawn here on every frame, and keys reach it through keyPressed and charTyped.
        if (editingSnakeSpacing && snakeSpacingBox != null) {
            snakeSpacingBox.setX(sx + sw - 42);
            snakeSpacingBox.setY(y2 + 2);
            snakeSpacingBox.render(g, mx, my, 0);
        } else {
            String valS = HoneyGluePet.getSnakeSpacing() + t("label.honeyglue.tick");
            int vw = font.width(valS);
            g.drawString(font, valS, sx + sw - vw - 2, y2 + 3, subH2 ? C_ACCENT : C_TEXT_DIM);
        }

        int y3 = y2 + h;
        boolean subH3 = over(mx, my, sx, sw, y3, h);
        if (subH3) drawRect(g, sx, y3, sx + sw, y3 + h, C_ROW_HOVER);
        boolean sr = HoneyGluePet.isSmoothRenderEnabled();
        g.drawString(font, t("label.honeyglue.smooth_render"), sx + 14, y3 + 3, subH3 ? C_ACCENT : C_TEXT);
        int bx3 = sx + sw - 28;
        g.fill(bx3, y3 + 3, bx3 + 26, y3 + 15, sr ? C_SLIDER_FILL : C_TOGGLE_OFF);
        int kx3 = bx3 + (sr ? 14 : 0);
        g.fill(kx3, y3 + 4, kx3 + 8, y3 + 14, C_KNOB);
    }

    private void renderRenderSubs(GuiGraphics g, int mx, int my, int sx, int sw, int y0, int h) {
        // Names and getters are parallel arrays; their order must match the switch on the sub-row
        // index in mouseClicked (0 selected, 1 all, 2 listed, 3 fill).
        String[] names = { t("label.honeyglue.render_selected"), t("label.honeyglue.render_all"), t("label.honeyglue.render_listed"), "边框填充渲染" };
        BooleanSupplier[] getters = { HoneyGluePet::isRenderSelectedEnabled, HoneyGluePet::isRenderAllEnabled, HoneyGluePet::isRenderListedEnabled, HoneyGluePet::isRenderFillEnabled };
        for (int i = 0; i < 4; i++) {
            int y = y0 + i * h;
            boolean subH = over(mx, my, sx, sw, y, h);
            if (subH) drawRect(g, sx, y, sx + sw, y + h, C_ROW_HOVER);
            boolean on = getters[i].getAsBoolean();
            g.drawString(font, names[i], sx + 14, y + 3, subH ? C_ACCENT : C_TEXT);
            int bx = sx + sw - 28;
            g.fill(bx, y + 3, bx + 26, y + 15, on ? C_SLIDER_FILL : C_TOGGLE_OFF);
            int kx = bx + (on ? 14 : 0);
            g.fill(kx, y + 4, kx + 8, y + 14, C_KNOB);
        }
    }

    private void renderColorSubs(GuiGraphics g, int mx, int my, int sx, int sw, int sy0) {
        // One 18 px row per colour: a swatch, a label and three channel sliders in 75 px steps
        // from sx + 70. Slider ids are row * 3 + channel, as in draggingColorSlider.
        String[] names = { t("label.honeyglue.selected_color"), t("label.honeyglue.hovered_color"), t("label.honeyglue.passive_color") };
        for (int i = 0; i < 3; i++) {
            int y = sy0 + i * 18;
            // Alpha is forced to opaque for the swatch, since colorRGB holds only the three colour
            // bytes.
            int prev = 0xFF000000 | (colorRGB[i][0] << 16) | (colorRGB[i][1] << 8) | colorRGB[i][2];
            g.fill(sx + 12, y + 4, sx + 22, y + 14, prev);
            g.drawString(font, names[i], sx + 26, y + 3, C_TEXT_DIM);
            for (int j = 0; j < 3; j++)
                renderColorSlider(g, mx, my, sx + 70 + j * 75, y, 40, colorRGB[i][j], i * 3 + j);
        }
    }

    private void renderBorderSubs(GuiGraphics g, int mx, int my, int sx, int sw, int sy0) {
        String[] names = { t("label.honeyglue.selected_color"), t("label.honeyglue.hovered_color"), t("label.honeyglue.passive_color") };
        for (int i = 0; i < 3; i++) {
            int y = sy0 + i * 18;
            g.drawString(font, names[i], sx + 14, y + 3, C_TEXT_DIM);
            // Widths are kept as integers from 1 to 100 and shown divided by 100, so 25 reads as
            // 0.25.
            int val = i == 0 ? HoneyGluePet.getBorderSelectedW() : (i == 1 ? HoneyGluePet.getBorderHoveredW() : HoneyGluePet.getBorderPassiveW());
            g.drawString(font, String.format("%.2f", val / 100f), sx + 46, y + 3, C_ACCENT);
            int trackL = sx + 70, trackR = sx + sw - 8;
            g.fill(trackL, y + 11, trackR, y + 15, C_SLIDER_TRACK);
            // Track fraction from the value: 1 sits at the left end, 100 at the right, and 50 at
            // 49/99, about 0.49.
            float t = (val - 1) / 99f;
            int fillR = trackL + (int) (t * (trackR - trackL));
            g.fill(trackL, y + 11, fillR, y + 15, C_SLIDER_FILL);
            g.fill(fillR - 3, y + 11, fillR + 3, y + 15, C_SLIDER_FILL);
        }
    }

    private void renderColorSlider(GuiGraphics g, int mx, int my, int x, int y, int w, int val, int id) {
        // Fixed 40 px track starting 12 px right of x; updateColorSliderValue uses the same start
        // and width while dragging.
        int trackL = x + 12, trackR = trackL + w, trackY = y + 11;
        g.fill(trackL, trackY, trackR, trackY + 4, C_SLIDER_TRACK);
        // Example: 128 fills 128/255 * 40 = 20 px, and a 6 px knob is centred on that end.
        float t = val / 255f;
        int fillR = trackL + (int) (t * (trackR - trackL));
        g.fill(trackL, trackY, fillR, trackY + 4, C_SLIDER_FILL);
        g.fill(fillR - 3, trackY, fillR + 3, trackY + 4, C_SLIDER_FILL);
    }

    private void renderFollowSlider(GuiGraphics g, int mx, int my, float pt) {
        // Sits just under the follow row. The track runs from contentX + 16 to contentX + contentW
        // - 16, the range updateFollowSliderValue maps back to a distance.
        int sx = contentX + 12, sw = contentW - 24;
        int sliderY = syFollow + 18 - settingsScroll;
        int visibleH = 6 + PADDING + 10;
        boolean hovered = mx >= contentX + 4 && mx < contentX + contentW - 4 && my >= sliderY && my < sliderY + visibleH;
        if (hovered)
            drawRect(g, contentX + 4, sliderY, contentX + contentW - 4, sliderY + visibleH, C_ROW_HOVER);
        int val = HoneyGluePet.getFollowDistance();
        // A distance of 1,000,000 or more is shown as an infinity mark instead of a number.
        String valStr = val >= 1_000_000 ? "∞" : val + t("label.honeyglue.block");
        int valW = font.width(valStr);
        g.drawString(font, t("label.honeyglue.distance"), sx, sliderY + 3, hovered ? C_ACCENT : C_TEXT_DIM);
        g.drawString(font, valStr, sx + sw - valW, sliderY + 3, hovered ? 0xFFA0C8FF : C_ACCENT);
        int trackY = sliderY + 16, trackL = sx + 4, trackR = sx + sw - 4;
        g.fill(trackL, trackY, trackR, trackY + 4, C_SLIDER_TRACK);
        // Fraction along the track is (val - 1) / 255: 1 maps to the left end, 256 to the right,
        // and 128 to about 0.5.
        double sv = Mth.map(val, 1, 256, 0.0, 1.0);
        int fillR = trackL + (int) (sv * (trackR - trackL));
        g.fill(trackL, trackY, fillR, trackY + 4, C_SLIDER_FILL);
        int knobX = fillR - 3;
        g.fill(knobX, trackY, knobX + 6, trackY + 4, C_SLIDER_FILL);
        g.fill(knobX + 1, trackY + 1, knobX + 5, trackY + 3, 0x40FFFFFF);
        
        var mc = Minecraft.getInstance();
        // The server simulation distance is shown only while a world is loaded.
        if (mc.level != null) {
            int sd = mc.level.getServerSimulationDistance();
            g.drawString(font, t("label.honeyglue.sim_distance") + ": " + sd + t("label.honeyglue.chunk"), sx, trackY + 6, C_TEXT_DIM);
        }
    }

    private void renderAutoAddSlider(GuiGraphics g, int mx, int my, int sx, int sw, int y) {
        // The panel starts 4 px under the bind-range row, at syAutoAdd + 22 when unscrolled, the
        // same y the click handler uses.
        int sliderY = y + 4;
        int visibleH = 6 + PADDING + 10;
        boolean hovered = mx >= contentX + 4 && mx < contentX + contentW - 4 && my >= sliderY && my < sliderY + visibleH;
        if (hovered)
            drawRect(g, contentX + 4, sliderY, contentX + contentW - 4, sliderY + visibleH, C_ROW_HOVER);
        int val = HoneyGluePet.getAutoAddRange();
        // Here the slider's maximum of 256 itself reads as infinity, so dragging fully right gives
        // an unlimited range.
        String valStr = val >= 256 ? "∞" : val + t("label.honeyglue.block");
        int valW = font.width(valStr);
        g.drawString(font, t("label.honeyglue.range"), sx + 12, sliderY + 3, hovered ? C_ACCENT : C_TEXT_DIM);
        g.drawString(font, valStr, sx + sw - valW - 4, sliderY + 3, hovered ? 0xFFA0C8FF : C_ACCENT);
        int trackY = sliderY + 16, trackL = sx + 20, trackR = sx + sw - 20;
        g.fill(trackL, trackY, trackR, trackY + 4, C_SLIDER_TRACK);
        double sv = Mth.map(val, 1, 256, 0.0, 1.0);
        int fillR = trackL + (int) (sv * (trackR - trackL));
        g.fill(trackL, trackY, fillR, trackY + 4, C_SLIDER_FILL);
        int knobX = fillR - 3;
        g.fill(knobX, trackY, knobX + 6, trackY + 4, C_SLIDER_FILL);
        g.fill(knobX + 1, trackY + 1, knobX + 5, trackY + 3, 0x40FFFFFF);
    }

    private void renderDeleteAllSub(GuiGraphics g, int mx, int my, int sx, int sw, int y) {
        // Same layout as the bind-range slider; the click handler finds this track at syDeleteAll
        // + 38, which is y + 4 + 16 here.
        int sliderH = 28;
        int visibleH = sliderH - 4;
        int sliderY = y + 4;
        boolean hovered = mx >= contentX + 4 && mx < contentX + contentW - 4 && my >= sliderY && my < sliderY + visibleH;
        if (hovered)
            drawRect(g, contentX + 4, sliderY, contentX + contentW - 4, sliderY + visibleH, C_ROW_HOVER);
        int val = HoneyGluePet.getDeleteAllRange();
        // Only values from 1,000,000 up show as infinity, while the slider itself tops out at 256.
        String valStr = val >= 1_000_000 ? "∞" : val + t("label.honeyglue.block");
        int valW = font.width(valStr);
        g.drawString(font, t("label.honeyglue.distance"), sx + 12, sliderY + 3, hovered ? C_ACCENT : C_TEXT_DIM);
        g.drawString(font, valStr, sx + sw - valW - 4, sliderY + 3, hovered ? 0xFFA0C8FF : C_ACCENT);
        int trackY = sliderY + 16, trackL = sx + 20, trackR = sx + sw - 20;
        g.fill(trackL, trackY, trackR, trackY + 4, C_SLIDER_TRACK);
        double sv = Mth.map(val, 1, 256, 0.0, 1.0);
        int fillR = trackL + (int) (sv * (trackR - trackL));
        g.fill(trackL, trackY, fillR, trackY + 4, C_SLIDER_FILL);
        int knobX = fillR - 3;
        g.fill(knobX, trackY, knobX + 6, trackY + 4, C_SLIDER_FILL);
        g.fill(knobX + 1, trackY + 1, knobX + 5, trackY + 3, 0x40FFFFFF);
    }

    private void enableScissor(int y, int h) {
        double s = minecraft.getWindow().getGuiScale();
        int wh = minecraft.getWindow().getHeight();
        RenderSystem.enableScissor((int) (contentX * s), (int) (wh - (y + h) * s),
                (int) (contentW * s), (int) (h * s));
    }

    private void renderKeybindsTab(GuiGraphics g, int mx, int my) {
        // Reset every frame; renderKeyRow sets them again only while the cursor is over a bound
        // row's "x" box or a row's key button.
        deleteBindHoveredFor = 0;
        keyBtnHoveredFor = 0;
        // Rows are 18 px high with 1 px gaps, a 19 px pitch. Each row's id is its capture id in
        // listeningFor, and its returned key-button hover is kept in a per-row flag for
        // mouseClicked.
        int sx = contentX + 4;
        int sw = contentW - 8;
        int rowH = PADDING * 2 + 2;
        int gap = 1;
        int y1 = contentY + 4;
        selectKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y1, rowH, t("keybind.honeyglue.select"), 1, selectKeyLabel());
        int y2 = y1 + rowH + gap;
        deleteKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y2, rowH, t("keybind.honeyglue.delete"), 2, deleteKeyLabel());
        int y3 = y2 + rowH + gap;
        deselectKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y3, rowH, t("keybind.honeyglue.deselect"), 3, deselectKeyLabel());
        int y4 = y3 + rowH + gap;
        bindAllKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y4, rowH, t("keybind.honeyglue.bindall"), 4, bindAllKeyLabel());
        int y5 = y4 + rowH + gap;
        textPlaceKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y5, rowH, "文字放置位置", 5, textPlaceKeyLabel());
        int y6 = y5 + rowH + gap;
        nextTextKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y6, rowH, "显示下一段文字", 6, nextTextKeyLabel());
        int y7 = y6 + rowH + gap;
        deleteAllKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y7, rowH,
                t("label.honeyglue.delete_all"), 7, deleteAllKeyLabel());
        int y8 = y7 + rowH + gap;
        savePatternKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y8, rowH,
                t("keybind.honeyglue.save_pattern"), 8, savePatternKeyLabel());
        int y9 = y8 + rowH + gap;
        gatherAllKeyBindHovered = renderKeyRow(g, mx, my, sx, sw, y9, rowH,
                t("keybind.honeyglue.gatherall"), 9, gatherAllKeyLabel());
        int nextY = y9 + rowH + gap;
        // While a row is capturing, a hint is centred one row below the last binding.
        if (listeningFor > 0)
            g.drawCenteredString(font, t("label.honeyglue.press_key"), panelX + panelW / 2, nextY + 4, C_TEXT_DIM);
    }

    private boolean renderKeyRow(GuiGraphics g, int mx, int my, int sx, int sw, int y, int rowH,
            String label, int id, String keyLabel) {
        // Whether a key is bound is decided by comparing the shown text with the translated
        // unbound label.
        boolean rowHovered = mx >= sx && mx < sx + sw && my >= y && my < y + rowH;
        boolean listening = listeningFor == id;
        boolean isBound = !keyLabel.equals(t("label.honeyglue.unbound"));
        int delW = isBound ? font.width("x") + 4 : 0;
        int delGap = isBound ? 3 : 0;
        int maxBtnW = sw - font.width(label) - 12 - delW - delGap;
        // Button width is at least 64 px, or the text width + 10, but the cap wins, so a long row
        // label can push it below 64. Example: sw 256, a 60 px label and a 9 px x box give a cap
        // of 256 - 60 - 12 - 9 - 3 = 172, and a 30 px key name then gets 64.
        int btnW = Math.min(maxBtnW, Math.max(64, font.width(listening ? t("label.honeyglue.listening") : keyLabel) + 10));
        int bx = sx + sw - btnW - 1;
        int delBx = isBound ? bx - delW - delGap : 0;
        // Both hover boxes are inset 1 px top and bottom within the row; a hover on the x box is
        // reported through deleteBindHoveredFor, not through the return value.
        boolean delHover = isBound && mx >= delBx && mx < delBx + delW && my >= y + 1 && my < y + rowH - 1;
        boolean btnHover = mx >= bx && mx < bx + btnW && my >= y + 1 && my < y + rowH - 1;
        if (delHover) deleteBindHoveredFor = id;
        if (btnHover) keyBtnHoveredFor = id;
        if (rowHovered)
            drawRect(g, sx, y, sx + sw, y + rowH, C_ROW_HOVER);
        g.drawString(font, label, sx + 2, y + 3, rowHovered ? C_ACCENT : C_TEXT);
        if (isBound) {
            int delBg = delHover ? C_DANGER : C_BTN_BG;
            drawRect(g, delBx, y + 1, delBx + delW, y + 17, delBg);
            g.drawString(font, "x", delBx + 2, y + 5, delHover ? 0xFFFFFFFF : C_TEXT_DIM);
        }
        int btnBg = listening ? 0xFF2A4A3A : (btnHover ? C_BTN_HOVER : C_BTN_BG);
        drawRect(g, bx, y + 1, bx + btnW, y + 17, btnBg);
        g.fill(bx + 2, y + 1, bx + btnW - 2, y + 2, listening ? C_GREEN : C_SLIDER_FILL);
        String t = listening ? t("label.honeyglue.listening") : keyLabel;
        int tw = font.width(t);
        g.drawString(font, t, bx + (btnW - tw) / 2, y + 5, listening ? C_GREEN : C_TEXT);
        // Returns only the key-button hover; the caller stores it as that row's flag.
        return btnHover;
    }

    private String selectKeyLabel() {
        return bindingLabel(HoneyGluePet.getSelectKey(), HoneyGluePet.getSelectModifiers());
    }

    private String deleteKeyLabel() {
        return bindingLabel(HoneyGluePet.getDeleteKey(), HoneyGluePet.getDeleteModifiers());
    }

    private String deselectKeyLabel() {
        return bindingLabel(HoneyGluePet.getDeselectKey(), HoneyGluePet.getDeselectModifiers());
    }

    private String bindAllKeyLabel() {
        return bindingLabel(HoneyGluePet.getBindAllKey(), HoneyGluePet.getBindAllModifiers());
    }

    private String textPlaceKeyLabel() {
        return bindingLabel(HoneyGluePet.getTextPlaceKey(), HoneyGluePet.getTextPlaceModifiers());
    }

    private String nextTextKeyLabel() {
        return bindingLabel(HoneyGluePet.getNextTextKey(), HoneyGluePet.getNextTextModifiers());
    }

    private String deleteAllKeyLabel() {
        return bindingLabel(HoneyGluePet.getDeleteAllKey(), HoneyGluePet.getDeleteAllModifiers());
    }

    private String savePatternKeyLabel() {
        return bindingLabel(HoneyGluePet.getSavePatternKey(), HoneyGluePet.getSavePatternModifiers());
    }

    private String gatherAllKeyLabel() {
        return bindingLabel(HoneyGluePet.getGatherAllKey(), HoneyGluePet.getGatherAllModifiers());
    }

    private String bindingLabel(int key, int mods) {
        // Key codes UNBOUND_KEY and 0 both mean "no binding"; anything else is turned into text,
        // with negative codes treated as mouse buttons.
        return key == HoneyGluePet.UNBOUND_KEY || key == 0 ? t("label.honeyglue.unbound") : keyToString(key, mods);
    }

    private void renderManageTab(GuiGraphics g, int mx, int my) {
        // Nothing is drawn here while the text popup is open; render draws that popup afterwards.
        if (placingText) return;
        boolean hasFolders = !folderEntries.isEmpty();
        boolean hasGlues = !glueEntries.isEmpty();
        boolean isSub = !navStack.isEmpty();
        int listX = contentX + 4;
        int listW = contentW - 8 - SCROLLBAR_W - 4;
        int breadOff = isSub ? 14 : 0;
        int btnW = 18;

        if (isSub) {
            String title = "\uD83D\uDCC1 " + currentFolder.name;
            g.drawString(font, title, listX + 2, contentY + 2, C_ACCENT);
            int backW = font.width(t("label.honeyglue.back"));
            int backX = contentX + contentW - backW - 8;
            // Back link hit box; mouseClicked tests the same rectangle before calling goBack.
            boolean backHover = mx >= backX && mx < backX + backW && my >= contentY + 1 && my < contentY + 14;
            g.drawString(font, t("label.honeyglue.back"), backX, contentY + 2, backHover ? C_DANGER : C_TEXT_DIM);
        }
        // Clips the list to the content area minus the bottom strip, so rows scrolled under the
        // action row are hidden.
        enableScissorContent();

        // The move popup replaces the list. Its height is 20 + 15 px per row, the root row
        // included, so 3 targets give 80 px; mouseClicked rebuilds the same geometry to find the
        // clicked row.
        if (movePending != null) {
            String title = t("popup.honeyglue.move_title", movePending);
            int titleW = font.width(title);
            int popupW = Math.max(120, titleW + 20);
            List<HoneyGluePet.FolderNode> targets = collectMoveTargets();
            int popupH = 20 + (1 + targets.size()) * 15;
            int px = contentX + (contentW - popupW) / 2;
            // If the popup is taller than the content, its top is pinned to contentY and the rest
            // is clipped by the scissor.
            int py = contentY + Math.max(0, (contentH - popupH) / 2);
            drawRect(g, px, py, px + popupW, py + popupH, C_PANEL_BG);
            drawHollowRect(g, px, py, px + popupW, py + popupH, C_ACCENT);
            g.drawString(font, title, px + (popupW - titleW) / 2, py + 4, C_ACCENT);
            int rowY = py + 18;
            boolean rootHover = mx >= px + 4 && mx < px + popupW - 4 && my >= rowY && my < rowY + 14;
            g.drawString(font, rootHover ? "> [" + t("label.honeyglue.root_dir") + "]" : "  [" + t("label.honeyglue.root_dir") + "]", px + 6, rowY + 1, rootHover ? C_ACCENT : C_TEXT);
            rowY += 15;
            for (var f : targets) {
                boolean h = mx >= px + 4 && mx < px + popupW - 4 && my >= rowY && my < rowY + 14;
                g.drawString(font, h ? "> [" + f.name + "]" : "  [" + f.name + "]", px + 6, rowY + 1, h ? C_ACCENT : C_TEXT_DIM);
                rowY += 15;
            }
            disableScissor();
            return;
        }

        if (deletePending != null) {
            String msg = t("popup.honeyglue.delete_confirm", deletePending);
            int mw = font.width(msg);
            int my2 = contentY + contentH / 2 - 16;
            g.drawString(font, msg, contentX + (contentW - mw) / 2, my2, C_DANGER);
            // Button widths come from these literal bracketed texts while the drawn labels come
            // from translations; mouseClicked measures the same literals, so the hit boxes match
            // the drawn buttons.
            int confW = font.width("[确认删除]") + 4;
            int cancW = font.width("[取消]") + 4;
            int totalW = confW + cancW + 8;
            int btnSX = contentX + (contentW - totalW) / 2;
            int btnY = my2 + 16;
            boolean cH = mx >= btnSX && mx < btnSX + confW && my >= btnY && my < btnY + 14;
            boolean xH = mx >= btnSX + confW + 8 && mx < btnSX + confW + 8 + cancW && my >= btnY && my < btnY + 14;
            drawSmallBtn(g, btnSX, btnY, confW, t("popup.honeyglue.confirm_btn"), cH ? C_DANGER : C_TEXT_DIM, cH);
            drawSmallBtn(g, btnSX + confW + 8, btnY, cancW, t("popup.honeyglue.cancel_btn"), xH ? C_ACCENT : C_TEXT_DIM, xH);
            disableScissor();
            return;
        }

        // With no folders and no glues only a centred empty message is drawn; the bottom action
        // row still follows.
        if (!hasFolders && !hasGlues) {
            String emptyText = t("label.honeyglue.empty");
            int ew = font.width(emptyText);
            g.drawString(font, emptyText, panelX + (panelW - ew) / 2, contentY + contentH / 2 - 8, C_TEXT_DIM);
        } else {
            int baseY = contentY + 2 - scrollOffset + breadOff;

            for (int i = 0; i < folderEntries.size(); i++) {
                var fe = folderEntries.get(i);
                int ey = baseY + i * ENTRY_H;
                // Rows wholly outside the content area are skipped; partly visible ones are
                // clipped by the scissor.
                if (ey + ENTRY_H < contentY || ey > contentY + contentH) continue;
                // Hover spans the name area plus the 66 px of buttons.
                boolean hovered = mx >= fe.x() && mx < fe.x() + fe.w() + 66 && my >= ey && my < ey + fe.h();
                if (hovered) {
                    drawRect(g, fe.x() - 2, ey, fe.x() + fe.w() + 68, ey + fe.h(), C_ROW_HOVER);
                    g.fill(fe.x() - 2, ey + 2, fe.x(), ey + fe.h() - 2, C_ACCENT);
                }
                g.drawString(font, "📁 " + fe.name(), fe.x() + 2, ey + 4, hovered ? C_ACCENT : C_TEXT);

                // Three 18 px buttons with 2 px gaps, starting 4 px after the name area: move,
                // delete, rename. mouseClicked tests them in the same order and positions.
                int bx = fe.x() + fe.w() + 4;
                boolean mvH = mx >= bx && mx < bx + btnW && my >= ey + 2 && my < ey + 16;
                boolean deH = mx >= bx + btnW + 2 && mx < bx + btnW * 2 + 2 && my >= ey + 2 && my < ey + 16;
                boolean rnH = mx >= bx + btnW * 2 + 4 && mx < bx + btnW * 3 + 4 && my >= ey + 2 && my < ey + 16;
                drawSmallBtn(g, bx, ey + 2, btnW, t("btn.honeyglue.move"), mvH ? C_ACCENT : C_TEXT_DIM, mvH);
                drawSmallBtn(g, bx + btnW + 2, ey + 2, btnW, t("btn.honeyglue.delete"), deH ? C_DANGER : C_TEXT_DIM, deH);
                drawSmallBtn(g, bx + btnW * 2 + 4, ey + 2, btnW, t("btn.honeyglue.rename"), rnH ? C_ACCENT : C_TEXT_DIM, rnH);
            }

            if (hasFolders && hasGlues) {
                // The divider sits 2 px into the SEP_H gap.
                int sepY = baseY + folderEntries.size() * ENTRY_H + 2;
                if (sepY >= contentY && sepY <= contentY + contentH)
                    g.fill(listX + 4, sepY, listX + listW - 4, sepY + 1, C_DIVIDER);
            }

            int cbS = 12;
            int nameX = listX + cbS + 3;
            // Name width: row width less the 12 px checkbox and its 3 px gap, four 18 px buttons,
            // and 18 px for the multi-select box and spacing. With listW 248 that leaves 248 - 15
            // - 72 - 18 = 143 px.
            int nameW = listW - cbS - 3 - btnW * 4 - 18;
            int glueBaseY = baseY + folderEntries.size() * ENTRY_H + (hasFolders && hasGlues ? SEP_H : 0);
            for (int i = 0; i < glueEntries.size(); i++) {
                int ey = glueBaseY + i * ENTRY_H;
                if (ey + ENTRY_H < contentY || ey > contentY + contentH) continue;
                GlueEntry entry = glueEntries.get(i);
                boolean selected = entry.selected();
                // Row hover uses the full content width, wider than the row's buttons.
                boolean rowHovered = mx >= contentX && mx <= contentX + contentW
                        && my >= ey && my < ey + ENTRY_H - 2;
                boolean isRenaming = renamingIdx == i;
                if (rowHovered && !isRenaming) {
                    drawRect(g, listX - 2, ey, listX + listW + 2, ey + ENTRY_H - 2, C_ROW_HOVER);
                    g.fill(listX - 2, ey + 2, listX, ey + ENTRY_H - 4, C_ACCENT);
                }
                // The left box shows HoneyGluePet's single selected glue; the right-hand box drawn
                // later shows membership in multiSelected.
                int cbX = listX, cbY = ey + 3;
                if (selected) {
                    drawRect(g, cbX, cbY, cbX + cbS, cbY + cbS, C_ACCENT);
                    drawRect(g, cbX + 1, cbY + 1, cbX + cbS - 1, cbY + cbS - 1, 0xFF4080D0);
                } else {
                    drawHollowRect(g, cbX, cbY, cbX + cbS, cbY + cbS, 0x40FFFFFF);
                    drawRect(g, cbX + 1, cbY + 1, cbX + cbS - 1, cbY + cbS - 1, C_CHECKBOX_BG);
                }
                if (!isRenaming) {
                    String label = entry.name();
                    int maxNameW = nameW - 2;
                    // Over-long names are cut to fit, with room left for the ellipsis.
                    if (font.width(label) > maxNameW)
                        label = font.plainSubstrByWidth(label, maxNameW - font.width("...")) + "...";
                    g.drawString(font, label, nameX, ey + 5, rowHovered ? C_ACCENT : C_TEXT);

                    // Four buttons 1 px apart: highlight, move, delete, rename. mouseClicked maps
                    // them to actions 3, 4, 1 and 2.
                    int actX = nameX + nameW + 3;
                    boolean hlHover = mx >= actX && mx < actX + btnW && my >= ey + 2 && my < ey + 16;
                    boolean mvHover = mx >= actX + btnW + 1 && mx < actX + btnW * 2 + 1 && my >= ey + 2 && my < ey + 16;
                    boolean delHover = mx >= actX + btnW * 2 + 2 && mx < actX + btnW * 3 + 2 && my >= ey + 2 && my < ey + 16;
                    boolean renHover = mx >= actX + btnW * 3 + 3 && mx < actX + btnW * 4 + 3 && my >= ey + 2 && my < ey + 16;
                    drawSmallBtn(g, actX, ey + 2, btnW, t("btn.honeyglue.highlight"), hlHover ? 0xFFFFFF88 : C_TEXT_DIM, hlHover);
                    drawSmallBtn(g, actX + btnW + 1, ey + 2, btnW, t("btn.honeyglue.move"), mvHover ? C_ACCENT : C_TEXT_DIM, mvHover);
                    drawSmallBtn(g, actX + btnW * 2 + 2, ey + 2, btnW, t("btn.honeyglue.delete"), delHover ? C_DANGER : C_TEXT_DIM, delHover);
                    drawSmallBtn(g, actX + btnW * 3 + 3, ey + 2, btnW, t("btn.honeyglue.rename"), renHover ? C_ACCENT : C_TEXT_DIM, renHover);

                    // The multi-select box is drawn 6 px after the buttons, but clicks anywhere
                    // past the end of the rename button count as action 5.
                    int msX = actX + btnW * 4 + 6;
                    int msS = 12;
                    boolean msSel = multiSelected.contains(entry.name());
                    if (msSel) {
                        drawRect(g, msX, ey + 4, msX + msS, ey + 4 + msS, C_ACCENT);
                        drawRect(g, msX + 1, ey + 5, msX + msS - 1, ey + 3 + msS, 0xFF4080D0);
                    } else {
                        drawHollowRect(g, msX, ey + 4, msX + msS, ey + 4 + msS, 0x40FFFFFF);
                        drawRect(g, msX + 1, ey + 5, msX + msS - 1, ey + 3 + msS, C_CHECKBOX_BG);
                    }
                }
            }

            // Thumb length is the visible share of the content, at least 26 px. Example: sbH 126
            // and maxScroll 56 give 126 / 182 * 126 = 87 px, and the thumb top moves over the
            // remaining 39 px as scrollOffset goes from 0 to 56.
            if (maxScroll > 0) {
                int sbX = contentX + contentW - SCROLLBAR_W - 4;
                int sbH = contentH - 4 - BOTTOM_PAD;
                int thumbH = Math.max(26, (int) ((float) sbH / (maxScroll + sbH) * sbH));
                int thumbY = contentY + 2 + (int) ((float) scrollOffset / maxScroll * (sbH - thumbH));
                g.fill(sbX, contentY + 2, sbX + SCROLLBAR_W, contentY + 2 + sbH, C_SCROLL_BG);
                g.fill(sbX, thumbY, sbX + SCROLLBAR_W, thumbY + thumbH, C_SCROLL_THUMB);
                g.fill(sbX + 1, thumbY, sbX + SCROLLBAR_W - 1, thumbY + 1, C_SCROLL_THUMB);
                g.fill(sbX + 1, thumbY + thumbH - 1, sbX + SCROLLBAR_W - 1, thumbY + thumbH, C_SCROLL_THUMB);
            }
        }
        disableScissor();

        // Bottom action row, outside the scissor: new folder, select all, deselect all, and [T] at
        // the right. While a folder is being created, the new-folder box is drawn here instead.
        if (!creatingFolder && !placingText) {
            int btnY = contentY + contentH - 18;
            String label = t("label.honeyglue.new_folder");
            int lw = font.width(label);
            int bx = contentX + 4, bw = lw + 10;
            boolean btnHover = mx >= bx && mx < bx + bw && my >= btnY && my < btnY + 14;
            g.drawString(font, label, bx + 5, btnY + 2, btnHover ? C_ACCENT : C_TEXT_DIM);

            // Widths come from the literal texts, and mouseClicked measures the same literals.
            int selAllW = font.width("[全选]") + 4;
            int deselAllW = font.width("[取消全选]") + 4;
            int selX = bx + bw + 6;
            boolean selH = mx >= selX && mx < selX + selAllW && my >= btnY && my < btnY + 14;
            g.drawString(font, "[全选]", selX + 2, btnY + 2, selH ? C_ACCENT : C_TEXT_DIM);
            int deselX = selX + selAllW + 4;
            boolean deselH = mx >= deselX && mx < deselX + deselAllW && my >= btnY && my < btnY + 14;
            g.drawString(font, "[取消全选]", deselX + 2, btnY + 2, deselH ? C_ACCENT : C_TEXT_DIM);

            int twW = font.width("[T]");
            int tBX = contentX + contentW - twW - 12;
            boolean tHover = mx >= tBX && mx < tBX + twW + 8 && my >= btnY && my < btnY + 14;
            g.drawString(font, "[T]", tBX + 4, btnY + 2, tHover ? C_ACCENT : C_TEXT_DIM);
        } else if (newFolderBox != null) {
            newFolderBox.render(g, mx, my, 0);
        }
    }

    private void importLyricsFile() {
        // Reads honeyglue_lyrics.txt in the game directory as UTF-8 and queues one text slide per
        // usable line. Results and failures are reported by overwriting the text in textPlacerBox,
        // so the box must exist; the only caller checks that.
        try {
            Path file = Minecraft.getInstance()
                .gameDirectory.toPath().resolve("honeyglue_lyrics.txt");
            if (!Files.exists(file)) {
                textPlacerBox.setValue("文件不存在");
                return;
            }
            // All lines are read before any are queued, so a read failure queues nothing.
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            int queued = 0;
            for (String line : lines) {
                // Each line is upper-cased, everything except A-Z, 0-9, space and ! ? . - _ ' is
                // removed, then it is trimmed; a line with nothing left (blank, or only characters
                // outside the font) is not queued.
                String t = line.toUpperCase().replaceAll("[^A-Z0-9 !?.\\-_']", "").trim();
                if (!t.isEmpty()) { HoneyGluePet.addTextSlide(t); queued++; }
            }
            // The count is the lines queued.
            textPlacerBox.setValue("已导入" + queued + "行");
        } catch (Exception e) {
            textPlacerBox.setValue("读取失败");
        }
    }

    private void renderTextPopup(GuiGraphics g, int mx, int my) {
        // A 180 px wide popup whose height grows with the queue: 62 px plus 12 px per visible
        // slide (at most 3), plus 5 when the queue is not empty, so 5 slides give 62 + 41 = 103.
        if (!placingText) return;
        List<String> slides = HoneyGluePet.getTextSlides();
        int queueH = Math.min(slides.size(), 3) * 12 + (slides.isEmpty() ? 0 : 5);
        int popW = 180, popH = 62 + queueH;
        int px = contentX + (contentW - popW) / 2;
        int py = contentY + Math.max(0, (contentH - popH) / 2);
        drawRect(g, px, py, px + popW, py + popH, 0xFF1C1C2E);
        drawHollowRect(g, px, py, px + popW, py + popH, C_ACCENT);
        g.drawString(font, "文字放置 (A-Z 0-9)", px + 8, py + 4, C_ACCENT);
        if (textPlacerBox != null) {
            textPlacerBox.setX(px + 8);
            textPlacerBox.setY(py + 18);
            textPlacerBox.setWidth(popW - 16);
            textPlacerBox.render(g, mx, my, 0);
        }
        // Need is counted on the upper-cased text, the same form that gets queued; have counts
        // every glue anywhere under the root, not just in the current folder.
        int need = textPlacerBox != null
            ? TextPlacer.countNeeded(textPlacerBox.getValue().toUpperCase()) : 0;
        int have = HoneyGluePet.getRoot().allGlues().size();
        String info = "需要: " + need + "  已绑定: " + have
            + (need > have ? "  缺少: " + (need - have) : " ✓");
        g.drawString(font, info, px + 8, py + 38, need > have ? C_DANGER : C_GREEN);
        int qy = py + 50;
        if (!slides.isEmpty()) {
            g.fill(px + 8, qy, px + popW - 8, qy + 1, C_DIVIDER);
            qy += 3;
            int maxVis = 3;
            int totalQ = slides.size();
            int maxQScroll = Math.max(0, totalQ - maxVis);
            // Clamped here because the queue can change outside this screen.
            queueScroll = Mth.clamp(queueScroll, 0, maxQScroll);
            int end = Math.min(queueScroll + maxVis, totalQ);
            for (int i = queueScroll; i < end; i++) {
                String s = slides.get(i);
                int sn = TextPlacer.countNeeded(s);
                // The marker row is the slide index modulo the queue size, so an index past the
                // end wraps: index 5 with 3 slides marks the third row.
                boolean marker = i == HoneyGluePet.getSlideIndex()
                    % Math.max(1, slides.size());
                String line = (marker ? "> " : "  ") + (i + 1) + ". " + s
                    + " (需" + sn + "只)";
                g.drawString(font, line, px + 10, qy + 1,
                    marker ? C_ACCENT : C_TEXT_DIM);
                int delW = font.width("[删]") + 2;
                int delX = px + popW - delW - 10;
                // Per-slide delete button; mouseClicked finds its row at py + 53 + 12 per row, the
                // same as qy here.
                boolean delH = mx >= delX && mx < delX + delW && my >= qy && my < qy + 12;
                drawSmallBtn(g, delX, qy, delW, "删", delH ? C_DANGER : C_TEXT_DIM, delH);
                qy += 12;
            }
            qy += 2;
        }
        // Button row y is py + 50 with an empty queue, otherwise after the rows plus 2. With 2
        // slides that is py + 50 + 3 + 24 + 2 = py + 79, equal to the click handler's py + 50 + 24
        // + 5. The buttons are drawn 2 px above their hit boxes.
        if (textPlacerBox != null) {
            if (slides.isEmpty()) qy = py + 50;
            int nextW = font.width("[下一次显示]") + 4;
            int importW = font.width("[导入文件/歌词]") + 4;
            int okW = font.width("[确定]") + 4;
            int totalW = nextW + importW + okW + 8;
            int bxStart = px + (popW - totalW) / 2;
            boolean nextH = mx >= bxStart && mx < bxStart + nextW && my >= qy && my < qy + 14;
            boolean impH = mx >= bxStart + nextW + 4 && mx < bxStart + nextW + 4 + importW
                    && my >= qy && my < qy + 14;
            boolean okH = mx >= bxStart + nextW + 4 + importW + 4
                && mx < bxStart + totalW && my >= qy && my < qy + 14;
            drawSmallBtn(g, bxStart, qy - 2, nextW, "下一次显示",
                nextH ? C_ACCENT : C_TEXT_DIM, nextH);
            drawSmallBtn(g, bxStart + nextW + 4, qy - 2, importW, "导入文件/歌词",
                    impH ? C_ACCENT : C_TEXT_DIM, impH);
            drawSmallBtn(g, bxStart + nextW + 4 + importW + 4, qy - 2, okW, "确定",
                okH ? C_GREEN : C_TEXT_DIM, okH);
        }
    }

    private void enableScissorContent() {
        double s = minecraft.getWindow().getGuiScale();
        int wh = minecraft.getWindow().getHeight();
        RenderSystem.enableScissor((int) (contentX * s),
                (int) (wh - (contentY + contentH - BOTTOM_PAD) * s),
                (int) (contentW * s), (int) ((contentH - BOTTOM_PAD) * s));
    }

    // -- Mouse / Input --

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Dispatch order: pattern popup, key capture, tab strip, registered widgets, settings
        // rows, key rows, then the manage tab's popups, bottom row, back link, folder rows,
        // scrollbar and glue rows. The first match consumes the click.
        if (patternPopupOpen) return patternPopupClick(mx, my, btn);

        // A left click on the capturing row's own key button is not captured: it reaches that
        // button's toggle below, which cancels the capture.
        if (listeningFor > 0 && !(btn == 0 && keyBtnHoveredFor == listeningFor)) {
            // A mouse button captured as a binding is stored as a negative key code: -1 - btn, so
            // left (0) becomes -1, right (1) becomes -2. keyToString reverses this with -1 - key,
            // and 0 and UNBOUND_KEY stay reserved for "unbound".
            int mouseKey = -1 - btn;
            if (listeningFor == 1) HoneyGluePet.setSelectKey(mouseKey, 0);
            else if (listeningFor == 2) HoneyGluePet.setDeleteKey(mouseKey, 0);
            else if (listeningFor == 3) HoneyGluePet.setDeselectKey(mouseKey, 0);
            else if (listeningFor == 4) HoneyGluePet.setBindAllKey(mouseKey, 0);
            else if (listeningFor == 5) HoneyGluePet.setTextPlaceKey(mouseKey, 0);
            else if (listeningFor == 6) HoneyGluePet.setNextTextKey(mouseKey, 0);
            else if (listeningFor == 7) HoneyGluePet.setDeleteAllKey(mouseKey, 0);
            else if (listeningFor == 8) HoneyGluePet.setSavePatternKey(mouseKey, 0);
            else if (listeningFor == 9) HoneyGluePet.setGatherAllKey(mouseKey, 0);
            else HoneyGluePet.setNextTextKey(mouseKey, 0);
            listeningFor = 0;
            buildWidgets();
            return true;
        }

        // A click with any button on a tab is consumed, but only a left click switches.
        int tabW = panelW / TAB_COUNT;
        for (int i = 0; i < TAB_COUNT; i++) {
            int tx = panelX + i * tabW;
            if (mx >= tx && mx < tx + tabW && my >= panelY && my < panelY + TAB_H) {
                if (btn == 0) setTab(i);
                return true;
            }
        }
        // Registered widgets (toggles, rename and new-folder boxes, confirm buttons) get the click
        // before any hand-drawn area.
        if (super.mouseClicked(mx, my, btn)) return true;
        int sx = contentX + 4;
        int sw = contentW - 8;
        int rowH = 18;
        // A right click on a settings row header toggles its expansion, while left clicks reach
        // toggle widgets through super.mouseClicked above. Expanding the highlight row reloads the
        // colour buffer from HoneyGluePet.
        if (activeTab == 1 && btn == 1) {
            int so = settingsScroll;
            if (over(mx, my, sx, sw, syFollow - so, rowH)) { followSliderExpanded = !followSliderExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syAllFollow - so, rowH)) { allFollowSubExpanded = !allFollowSubExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syAutoAdd - so, rowH)) { autoAddSliderExpanded = !autoAddSliderExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syHighlight - so, rowH)) { colorConfigExpanded = !colorConfigExpanded; if (colorConfigExpanded) syncColorsFromPet(); buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syRender - so, rowH)) { renderExpanded = !renderExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syText - so, rowH)) { textPlaceExpanded = !textPlaceExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syDeleteAll - so, rowH)) { deleteAllSubExpanded = !deleteAllSubExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syPattern - so, rowH)) { patternSubExpanded = !patternSubExpanded; buildWidgets(); return true; }
            if (over(mx, my, sx, sw, syBorder - so, rowH)) { borderSliderExpanded = !borderSliderExpanded; buildWidgets(); return true; }
        }
        // Sub-row switches react to any mouse button; the 26 x 12 boxes match the tracks drawn by
        // renderRenderSubs.
        if (activeTab == 1 && renderExpanded) {
            int so = settingsScroll;
            int ry = syRender - so + rowH;
            int bx = sx + sw - 28;
            for (int i = 0; i < 4; i++) {
                int ry2 = ry + i * rowH;
                if (mx >= bx && mx < bx + 26 && my >= ry2 + 3 && my < ry2 + 15) {
                    switch (i) {
                        case 0:
                            HoneyGluePet.setRenderSelectedEnabled(!HoneyGluePet.isRenderSelectedEnabled());
                            break;
                        case 1:
                            HoneyGluePet.setRenderAllEnabled(!HoneyGluePet.isRenderAllEnabled());
                            break;
                        case 2:
                            HoneyGluePet.setRenderListedEnabled(!HoneyGluePet.isRenderListedEnabled());
                            break;
                        case 3:
                            HoneyGluePet.setRenderFillEnabled(!HoneyGluePet.isRenderFillEnabled());
                            break;
                    }
                    return true;
                }
            }
        }
        // The place-animation switch on the single text sub-row.
        if (activeTab == 1 && textPlaceExpanded) {
            int so = settingsScroll;
            int ty = syText - so + rowH;
            int bx = sx + sw - 28;
            if (mx >= bx && mx < bx + 26 && my >= ty + 3 && my < ty + 15) {
                HoneyGluePet.setPlaceAnimEnabled(!HoneyGluePet.isPlaceAnimEnabled());
                return true;
            }
        }
        // The second pattern sub-row is the smooth-render switch; the first opens or closes the
        // pattern list popup.
        if (activeTab == 1 && patternSubExpanded) {
            int so = settingsScroll;
            int py = syPattern - so + rowH;
            int bx = sx + sw - 28;
            if (mx >= bx && mx < bx + 26 && my >= py + rowH + 3 && my < py + rowH + 15) {
                HoneyGluePet.setSmoothRenderEnabled(!HoneyGluePet.isSmoothRenderEnabled());
                return true;
            }
            // The picker row toggles the popup anywhere except over the right-hand 26 x 12 switch
            // area.
            if (over(mx, my, sx, sw, py, rowH) && !(mx >= bx && mx < bx + 26 && my >= py + 3 && my < py + 15)) {
                patternPopupOpen = !patternPopupOpen;
                patternRenamePending = null;
                patternRenameBox = null;
                patternScroll = 0;
                buildWidgets();
                return true;
            }
        }
        // All-follow sub-rows: not-follow switch, spacing value, smooth-render switch, at 18 px
        // steps from subY.
        if (activeTab == 1 && allFollowSubExpanded) {
            int so = settingsScroll;
            int subY = syAllFollow - so + rowH;
            int bx = sx + sw - 28;
            if (mx >= bx && mx < bx + 26 && my >= subY + 3 && my < subY + 15) {
                HoneyGluePet.setSelectedNotFollow(!HoneyGluePet.isSelectedNotFollow());
                return true;
            }
            // Clicking the right 44 px of the spacing row starts editing; the box is created at 0,
            // 0 and placed by renderAllFollowSub on each frame.
            if (mx >= sx + sw - 44 && mx < sx + sw && my >= subY + 18 + 2 && my < subY + 36) {
                editingSnakeSpacing = true;
                snakeSpacingBox = new EditBox(font, 0, 0, 30, 12, Component.literal(""));
                snakeSpacingBox.setValue(String.valueOf(HoneyGluePet.getSnakeSpacing()));
                snakeSpacingBox.setFocused(true);
                buildWidgets();
                return true;
            }
            int subY3 = subY + 36;
            int bx2 = sx + sw - 28;
            if (mx >= bx2 && mx < bx2 + 26 && my >= subY3 + 3 && my < subY3 + 15) {
                HoneyGluePet.setSmoothRenderEnabled(!HoneyGluePet.isSmoothRenderEnabled());
                return true;
            }
        }
        // Each channel slider is hit from 4 px past either end of its 40 px track and from 7 to 19
        // px below the row top, around the 4 px track at 11. The buffer changes at once, but
        // HoneyGluePet only gets the colour on release.
        if (activeTab == 1 && colorConfigExpanded) {
            int so = settingsScroll;
            int sy = syHighlight - so + rowH;
            for (int i = 0; i < 3; i++) {
                int rowY = sy + i * 18;
                for (int j = 0; j < 3; j++) {
                    int trackL = sx + 70 + j * 75 + 12;
                    if (mx >= trackL - 4 && mx <= trackL + 44 && my >= rowY + 7 && my <= rowY + 19) {
                        draggingColorSlider = i * 3 + j;
                        updateColorSliderValue(mx);
                        return true;
                    }
                }
            }
        }
        // Border widths are written to HoneyGluePet on every update, unlike colours.
        if (activeTab == 1 && borderSliderExpanded) {
            int so = settingsScroll;
            int sy = syBorder - so + rowH;
            int trackL = sx + 70, trackR = sx + sw - 8;
            for (int i = 0; i < 3; i++) {
                int ry = sy + i * 18;
                if (mx >= trackL - 4 && mx <= trackR + 4 && my >= ry + 7 && my <= ry + 19) {
                    draggingBorderSlider = true;
                    draggingBorderSliderType = i;
                    updateBorderSliderValue(mx);
                    return true;
                }
            }
        }
        // Same track bounds as updateFollowSliderValue, with 4 px of slack at each end and above
        // and below.
        if (activeTab == 1 && followSliderExpanded) {
            int sx2 = contentX + 12, sw2 = contentW - 24;
            int sliderY = syFollow + 18 - settingsScroll;
            int trackY = sliderY + 16;
            int trackL = sx2 + 4, trackR = sx2 + sw2 - 4;
            if (mx >= trackL - 4 && mx <= trackR + 4 && my >= trackY - 4 && my <= trackY + 8) {
                draggingFollowSlider = true;
                updateFollowSliderValue(mx);
                return true;
            }
        }
        if (activeTab == 1 && autoAddSliderExpanded) {
            int sx2 = contentX + 12, sw2 = contentW - 24;
            // The bind-range panel starts 22 px under its row, matching renderAutoAddSlider's y +
            // 4.
            int sliderY = syAutoAdd + 22 - settingsScroll;
            int trackY = sliderY + 16;
            int trackL = sx2 + 12, trackR = sx2 + sw2 - 12;
            if (mx >= trackL - 4 && mx <= trackR + 4 && my >= trackY - 4 && my <= trackY + 8) {
                draggingAutoAddSlider = true;
                updateAutoAddSliderValue(mx);
                return true;
            }
        }
        if (activeTab == 1 && deleteAllSubExpanded) {
            int sx2 = contentX + 12, sw2 = contentW - 24;
            // Track at syDeleteAll + 38: 18 for the row, 4 of panel offset and 16 down to the
            // track, as drawn by renderDeleteAllSub.
            int sliderY = syDeleteAll + 18 - settingsScroll;
            int trackY = sliderY + 20;
            int trackL = sx2 + 12, trackR = sx2 + sw2 - 12;
            if (mx >= trackL - 4 && mx <= trackR + 4 && my >= trackY - 4 && my <= trackY + 8) {
                draggingDeleteAllSlider = true;
                updateDeleteAllSliderValue(mx);
                return true;
            }
        }
        if (activeTab == 2) {
            // Clicking a bound row's x clears that binding. Otherwise a click on a key button
            // starts capture for that row, or cancels it when that row was already capturing.
            if (deleteBindHoveredFor > 0) {
                HoneyGluePet.clearKeyBind(deleteBindHoveredFor);
                deleteBindHoveredFor = 0;
                buildWidgets();
                return true;
            }
            if (selectKeyBindHovered) {
                listeningFor = listeningFor == 1 ? 0 : 1;
                buildWidgets();
                return true;
            }
            if (deleteKeyBindHovered) {
                listeningFor = listeningFor == 2 ? 0 : 2;
                buildWidgets();
                return true;
            }
            if (deselectKeyBindHovered) {
                listeningFor = listeningFor == 3 ? 0 : 3;
                buildWidgets();
                return true;
            }
            if (bindAllKeyBindHovered) {
                listeningFor = listeningFor == 4 ? 0 : 4;
                buildWidgets();
                return true;
            }
            if (textPlaceKeyBindHovered) {
                listeningFor = listeningFor == 5 ? 0 : 5;
                buildWidgets();
                return true;
            }
            if (nextTextKeyBindHovered) {
                listeningFor = listeningFor == 6 ? 0 : 6;
                buildWidgets();
                return true;
            }
            if (deleteAllKeyBindHovered) {
                listeningFor = listeningFor == 7 ? 0 : 7;
                buildWidgets();
                return true;
            }
            if (savePatternKeyBindHovered) {
                listeningFor = listeningFor == 8 ? 0 : 8;
                buildWidgets();
                return true;
            }
            if (gatherAllKeyBindHovered) {
                listeningFor = listeningFor == 9 ? 0 : 9;
                buildWidgets();
                return true;
            }
        }
        if (activeTab == 0) {
            // While the move popup is open its geometry is rebuilt as in renderManageTab, and the
            // root row is tested first, then each target. A click outside the popup's horizontal
            // span closes it; any other click is swallowed.
            if (movePending != null) {
                String title = t("popup.honeyglue.move_title", movePending);
                int titleW = font.width(title);
                int popupW = Math.max(120, titleW + 20);
                var targets = collectMoveTargets();
                int popupH = 20 + (1 + targets.size()) * 15;
                int py = contentY + Math.max(0, (contentH - popupH) / 2);
                int px = contentX + (contentW - popupW) / 2;
                int rowY = py + 18;
                if (mx >= px + 4 && mx < px + popupW - 4 && my >= rowY && my < rowY + 14) {
                    executeMove(HoneyGluePet.getRoot());
                    return true;
                }
                rowY += 15;
                for (var f : targets) {
                    if (mx >= px + 4 && mx < px + popupW - 4 && my >= rowY && my < rowY + 14) {
                        executeMove(f);
                        return true;
                    }
                    rowY += 15;
                }
                if (mx < px || mx > px + popupW) {
                    movePending = null;
                    buildWidgets();
                    return true;
                }
                return true;
            }
            // Only subfolder deletes ask for confirmation: deletePending is set by a folder row's
            // delete button and handed to deleteFolder.
            if (deletePending != null) {
                int my2 = contentY + contentH / 2 - 16;
                int confW = font.width("[确认删除]") + 4;
                int cancW = font.width("[取消]") + 4;
                int totalW = confW + cancW + 8;
                int btnSX = contentX + (contentW - totalW) / 2;
                int btnY = my2 + 16;
                if (mx >= btnSX && mx < btnSX + confW && my >= btnY && my < btnY + 14) {
                    HoneyGluePet.deleteFolder(currentFolder, deletePending);
                    deletePending = null;
                    buildWidgets();
                    return true;
                }
                if (mx >= btnSX + confW + 8 && mx < btnSX + confW + 8 + cancW && my >= btnY && my < btnY + 14) {
                    deletePending = null;
                    buildWidgets();
                    return true;
                }
                return true;
            }
            // Text popup clicks: queue delete rows, then the next, import and confirm buttons. A
            // click outside the popup closes it without queuing, and a click inside on nothing is
            // swallowed.
            if (placingText) {
                List<String> slides = HoneyGluePet.getTextSlides();
                int totalQ = slides.size();
                int maxVis = 3;
                int queueH = Math.min(totalQ, maxVis) * 12 + (totalQ > 0 ? 5 : 0);
                int popW = 180;
                int popH = 62 + queueH;
                int px = contentX + (contentW - popW) / 2;
                int py = contentY + Math.max(0, (contentH - popH) / 2);
                int need = textPlacerBox != null
                    ? TextPlacer.countNeeded(textPlacerBox.getValue().toUpperCase()) : 0;
                int have = HoneyGluePet.getRoot().allGlues().size();

                // Rows start 53 px below the popup top, 50 plus the 3 px after the divider, as
                // drawn.
                for (int i = queueScroll; i < Math.min(queueScroll + maxVis, totalQ); i++) {
                    int rowY = py + 53 + (i - queueScroll) * 12;
                    int delW = font.width("[删]") + 2;
                    int delX = px + popW - delW - 10;
                    if (mx >= delX && mx < delX + delW && my >= rowY && my < rowY + 12) {
                        HoneyGluePet.getTextSlides().remove(i);
                        // After slide i is removed, an index now past the end is reset and the
                        // scroll is pulled back so the three rows stay filled where possible.
                        if (HoneyGluePet.getSlideIndex() >= HoneyGluePet.getTextSlides().size())
                            HoneyGluePet.resetSlideIndex();
                        if (queueScroll > Math.max(0, HoneyGluePet.getTextSlides().size() - maxVis))
                            queueScroll = Math.max(0, HoneyGluePet.getTextSlides().size() - maxVis);
                        return true;
                    }
                }
                if (textPlacerBox != null) {
                    int nextW = font.width("[下一次显示]") + 4;
                    int importW = font.width("[导入文件/歌词]") + 4;
                    int okW = font.width("[确定]") + 4;
                    int totalW = nextW + importW + okW + 8;
                    int bxStart = px + (popW - totalW) / 2;
                    // Same y as the button row drawn by renderTextPopup.
                    int btnY = py + 50 + Math.min(HoneyGluePet.getTextSlides().size(), 3) * 12
                            + (HoneyGluePet.getTextSlides().isEmpty() ? 0 : 5);
                    if (mx >= bxStart && mx < bxStart + nextW && my >= btnY && my < btnY + 14) {
                        // With nothing to place (need 0) this does nothing, and too few bound
                        // glues replaces the text with a warning. Otherwise the slide is queued;
                        // this button keeps the popup open with an empty box, while the confirm
                        // button closes it.
                        if (need == 0) return true;
                        if (need > have) { textPlacerBox.setValue("打的胶不够"); return true; }
                        HoneyGluePet.addTextSlide(textPlacerBox.getValue().toUpperCase());
                        textPlacerBox.setValue("");
                        return true;
                    }
                    if (mx >= bxStart + nextW + 4
                            && mx < bxStart + nextW + 4 + importW
                            && my >= btnY && my < btnY + 14) {
                        importLyricsFile();
                        return true;
                    }
                    if (mx >= bxStart + nextW + 4 + importW + 4 && mx < bxStart + totalW && my >= btnY && my < btnY + 14) {
                        if (need == 0) return true;
                        if (need > have) { textPlacerBox.setValue("打的胶不够"); return true; }
                        HoneyGluePet.addTextSlide(textPlacerBox.getValue().toUpperCase());
                        placingText = false;
                        textPlacerBox = null;
                        buildWidgets();
                        return true;
                    }
                }
                if (mx < px || mx > px + popW || my < py || my > py + popH) {
                    placingText = false;
                    textPlacerBox = null;
                    buildWidgets();
                    return true;
                }
                return true;
            }
            // Bottom row actions are live only while no folder is being created; select all adds
            // the name of every glue row built for this folder.
            if (!creatingFolder) {
                int btnY = contentY + contentH - 18;
                String label = t("label.honeyglue.new_folder");
                int lw = font.width(label);
                int bx = contentX + 4, bw = lw + 10;
                if (mx >= bx && mx < bx + bw && my >= btnY && my < btnY + 14) {
                    creatingFolder = true;
                    buildWidgets();
                    return true;
                }

                int selAllW = font.width("[全选]") + 4;
                int deselAllW = font.width("[取消全选]") + 4;
                int selX = bx + bw + 6;
                if (mx >= selX && mx < selX + selAllW && my >= btnY && my < btnY + 14) {
                    for (var ge : glueEntries) multiSelected.add(ge.name());
                    return true;
                }
                int deselX = selX + selAllW + 4;
                if (mx >= deselX && mx < deselX + deselAllW && my >= btnY && my < btnY + 14) {
                    multiSelected.clear();
                    return true;
                }

                int twW = font.width("[T]");
                int tBX = contentX + contentW - twW - 12;
                if (mx >= tBX && mx < tBX + twW + 8 && my >= btnY && my < btnY + 14) {
                    placingText = true;
                    textPlacerBox = new EditBox(font, 0, 0, 160, 14, Component.literal(""));
                    textPlacerBox.setFocused(true);
                    buildWidgets();
                    return true;
                }
            }

            if (!navStack.isEmpty()) {
                int backW = font.width(t("label.honeyglue.back"));
                int backX = contentX + contentW - backW - 8;
                if (mx >= backX && mx < backX + backW && my >= contentY + 1 && my < contentY + 14) {
                    goBack();
                    return true;
                }
            }

            // Folder rows: the move, delete and rename buttons are tested first, then the name
            // area, which enters the folder. Clicks in the bottom strip are excluded.
            if (isInContent(mx, my) && my < contentY + contentH - BOTTOM_PAD) {
                int btnW = 18;
                for (var fe : folderEntries) {
                    int bx = fe.x() + fe.w() + 4;
                    if (mx >= bx && mx < bx + btnW && my >= fe.y() + 2 && my < fe.y() + 16) {
                        movePending = fe.name();
                        moveIsFolder = true;
                        buildWidgets();
                        return true;
                    }
                    if (mx >= bx + btnW + 2 && mx < bx + btnW * 2 + 2 && my >= fe.y() + 2 && my < fe.y() + 16) {
                        deletePending = fe.name();
                        buildWidgets();
                        return true;
                    }
                    if (mx >= bx + btnW * 2 + 4 && mx < bx + btnW * 3 + 4 && my >= fe.y() + 2 && my < fe.y() + 16) {
                        renamingFolder = fe.name();
                        buildWidgets();
                        return true;
                    }
                    // The name area is only w wide, so it does not overlap the buttons tested
                    // above.
                    if (mx >= fe.x() && mx < fe.x() + fe.w() && my >= fe.y() && my < fe.y() + fe.h()) {
                        enterFolder(fe.name());
                        return true;
                    }
                }
            }

            // Clicking the track above or below the thumb pages by half the content height (75 px
            // when contentH is 150); clicking the thumb starts a drag handled by
            // updateScrollbarDrag.
            if (maxScroll > 0) {
                int sbX = contentX + contentW - SCROLLBAR_W - 4, sbH = contentH - 4 - BOTTOM_PAD;
                if (mx >= sbX - 2 && mx <= sbX + SCROLLBAR_W + 2 && my >= contentY + 2 && my <= contentY + 2 + sbH) {
                    // Thumb geometry repeats renderManageTab's, so clicks match the drawn thumb.
                    int thumbH = Math.max(26, (int) ((float) sbH / (maxScroll + sbH) * sbH));
                    int thumbY = contentY + 2 + (int) ((float) scrollOffset / maxScroll * (sbH - thumbH));
                    if (my < thumbY) {
                        scrollOffset = Math.max(0, scrollOffset - contentH / 2);
                        buildWidgets();
                    } else if (my > thumbY + thumbH) {
                        scrollOffset = Math.min(maxScroll, scrollOffset + contentH / 2);
                        buildWidgets();
                    } else draggingScrollbar = true;
                    return true;
                }
            }

            // Glue rows: the click x relative to the row picks an action: 0 select toggle (left 12
            // px), 3 highlight, 4 move, 1 delete, 2 rename, 5 multi-select. The hit box reaches 20
            // px past the row width, so the multi-select area at the end counts.
            if (isInContent(mx, my) && my < contentY + contentH - BOTTOM_PAD && !glueEntries.isEmpty()) {
                ArrayList<HoneyGluePet.BoundGlueInfo> glues = new ArrayList<>(currentFolder.glues.values());
                int cbS = 12, btnW = 18;
                int listX = contentX + 4;
                int nameX = listX + cbS + 3;
                int listW = contentW - 8 - SCROLLBAR_W - 4;
                int nameW = listW - cbS - 3 - btnW * 4 - 18;
                int actX = nameX + nameW + 3;
                int action = -1;
                GlueEntry target = null;
                for (var e : glueEntries) {
                    if (mx >= e.x() && mx < e.x() + e.w() + 20 && my >= e.y() && my < e.y() + e.h()) {
                        int relX = (int) mx - e.x();
                        // The size check drops clicks on entries whose index no longer exists in
                        // the folder.
                        if (relX < cbS) {
                            if (glues.size() > e.idx()) { action = 0; target = e; }
                        } else if (relX >= actX - e.x() && relX < actX - e.x() + btnW) { action = 3; target = e; }
                        else if (relX >= actX - e.x() + btnW + 1 && relX < actX - e.x() + btnW * 2 + 1) { action = 4; target = e; }
                        else if (relX >= actX - e.x() + btnW * 2 + 2 && relX < actX - e.x() + btnW * 3 + 2) {
                            action = 1;
                            target = e;
                        } else if (relX >= actX - e.x() + btnW * 3 + 3 && relX < actX - e.x() + btnW * 4 + 3 && glues.size() > e.idx()) { action = 2; target = e; }
                        else if (relX >= actX - e.x() + btnW * 4 + 3) { action = 5; target = e; }
                        break;
                    }
                }
                if (target != null) {
                    // If the clicked row is in multiSelected, delete and highlight act on every
                    // selected name; otherwise only on this row. Select, rename, move and the tick
                    // box act on the row alone.
                    boolean batch = multiSelected.contains(target.name());
                    var targets = batch ? new ArrayList<>(multiSelected) : List.of(target.name());
                    switch (action) {
                        case 0 -> {
                            // Clicking the selected glue clears the selection and anything else
                            // selects it; either way a short message goes to the action bar when a
                            // player exists.
                            if (target.selected()) {
                                HoneyGluePet.clearSelectedGlue();
                                if (Minecraft.getInstance().player != null)
                                    Minecraft.getInstance().player.displayClientMessage(
                                        Component.literal("§7已取消选中"), true);
                            } else {
                                HoneyGluePet.selectBoundGlue(currentFolder, target.name());
                                if (Minecraft.getInstance().player != null)
                                    Minecraft.getInstance().player.displayClientMessage(
                                        Component.literal("§a已选中: " + target.name()), true);
                            }
                        }
                        case 1 -> {
                            for (var n : targets)
                                HoneyGluePet.unbindGlue(currentFolder, n);
                            // After a delete the multi-selection is emptied, whether or not it was
                            // used.
                            multiSelected.clear();
                        }
                        case 2 -> renamingIdx = target.idx();
                        case 3 -> {
                            for (var n : targets) {
                                var bi = currentFolder.glues.get(n);
                                if (bi != null)
                                    HoneyGluePet.highlightGlue(bi.uuid());
                            }
                        }
                        case 4 -> {
                            movePending = target.name();
                            moveIsFolder = false;
                            buildWidgets();
                        }
                        case 5 -> {
                            if (multiSelected.contains(target.name()))
                                multiSelected.remove(target.name());
                            else multiSelected.add(target.name());
                        }
                    }
                    // Every glue action rebuilds, so the selected flags and the lists reflect the
                    // change.
                    buildWidgets();
                    return true;
                }
            }
        }

        // A content click that matched nothing cancels a pending glue rename.
        if (renamingIdx >= 0 && isInContent(mx, my)) {
            renamingIdx = -1;
            buildWidgets();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Releasing a colour slider writes that colour (id / 3) to HoneyGluePet; until then only
        // the buffer changed. Colour and border drags return without passing the release on.
        if (draggingColorSlider >= 0) {
            applyColor(draggingColorSlider / 3);
            draggingColorSlider = -1;
            return true;
        }
        if (draggingBorderSlider) { draggingBorderSlider = false; return true; }
        draggingFollowSlider = false;
        draggingAutoAddSlider = false;
        draggingDeleteAllSlider = false;
        draggingScrollbar = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // Only one drag is followed, in this order; mouseClicked sets the flags.
        if (draggingColorSlider >= 0) { updateColorSliderValue(mx); return true; }
        if (draggingBorderSlider) { updateBorderSliderValue(mx); return true; }
        if (draggingFollowSlider) { updateFollowSliderValue(mx); return true; }
        if (draggingAutoAddSlider) { updateAutoAddSliderValue(mx); return true; }
        if (draggingDeleteAllSlider) { updateDeleteAllSliderValue(mx); return true; }
        if (draggingScrollbar) { updateScrollbarDrag(my); return true; }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    private void updateFollowSliderValue(double mx) {
        int sx = contentX + 12, sw = contentW - 24;
        int trackL = sx + 4, trackR = sx + sw - 4;
        // Example: with a 200 px track and the cursor 50 px in, t = 0.25 and the distance is
        // round(1 + 0.25 * 255) = 65.
        double t = Mth.clamp((mx - trackL) / (trackR - trackL), 0.0, 1.0);
        HoneyGluePet.setFollowDistance((int) Math.round(Mth.lerp(t, 1, 256)));
    }

    private void updateAutoAddSliderValue(double mx) {
        int sx = contentX + 12, sw = contentW - 24;
        int trackL = sx + 12, trackR = sx + sw - 12;
        double t = Mth.clamp((mx - trackL) / (trackR - trackL), 0.0, 1.0);
        HoneyGluePet.setAutoAddRange((int) Math.round(Mth.lerp(t, 1, 256)));
    }

    private void updateDeleteAllSliderValue(double mx) {
        int sx = contentX + 12, sw = contentW - 24;
        int trackL = sx + 12, trackR = sx + sw - 12;
        double t = Mth.clamp((mx - trackL) / (trackR - trackL), 0.0, 1.0);
        HoneyGluePet.setDeleteAllRange((int) Math.round(Mth.lerp(t, 1, 256)));
    }

    private void updateColorSliderValue(double mx) {
        // Column from the slider id; the track start repeats the click handler's sx + 70 + j * 75
        // + 12.
        int j = draggingColorSlider % 3;
        int trackL = contentX + 4 + 70 + j * 75 + 12;
        // Example: a cursor 20 px into the track gives 20 / 40 * 255 = 127.5, rounded to 128;
        // positions outside the track clamp to 0 or 255.
        int val = (int) Mth.clamp(Math.round(((mx - trackL) / 40.0) * 255), 0L, 255L);
        colorRGB[draggingColorSlider / 3][j] = val;
    }

    private void updateScrollbarDrag(double my) {
        int sbH = contentH - 4 - BOTTOM_PAD;
        int thumbH = Math.max(26, (int) ((float) sbH / (maxScroll + sbH) * sbH));
        // Keeps the thumb centred on the cursor: with sbH 126, thumbH 87 and maxScroll 56, a
        // cursor 63 px below the track top gives t = (63 - 43.5) / 39 = 0.5 and an offset of 28.
        double t = Mth.clamp((my - contentY - 2 - thumbH / 2.0) / (sbH - thumbH), 0.0, 1.0);
        scrollOffset = (int) (t * maxScroll);
        buildWidgets();
    }

    private void renderPatternPopup(GuiGraphics g, int mx, int my) {
        // Full-screen overlay drawn instead of the panel: 220 px wide, up to 300 px high with 20
        // px margins, one 16 px row per pattern starting 22 px below the top.
        int ww = minecraft.getWindow().getGuiScaledWidth(), wh = minecraft.getWindow().getGuiScaledHeight();
        g.fill(0, 0, ww, wh, 0xCC000000);
        int pw = 220, ph = Math.min(300, wh - 40);
        int px = (ww - pw) / 2, py = (wh - ph) / 2;
        drawRect(g, px, py, px + pw, py + ph, 0xFF1A1A2E);
        g.drawString(font, "图案列表", px + 6, py + 4, C_ACCENT);
        g.drawString(font, "[X]", px + pw - 24, py + 4, C_DANGER);
        List<HoneyGlueStorage.PatternData> list = HoneyGluePet.getPatterns();
        // Visible rows are (ph - 28) / 16, so a 300 px popup shows 17; patternScroll is clamped to
        // the rows that remain.
        int rowH = 16, listY = py + 22, visRows = (ph - 28) / rowH;
        int maxS = Math.max(0, list.size() - visRows);
        patternScroll = Mth.clamp(patternScroll, 0, maxS);
        for (int i = patternScroll; i < Math.min(list.size(), patternScroll + visRows); i++) {
            HoneyGlueStorage.PatternData p = list.get(i);
            int ry = listY + (i - patternScroll) * rowH;
            boolean sel = p.name().equals(HoneyGluePet.getSelectedPatternName());
            if (sel) drawRect(g, px + 4, ry - 1, px + pw - 4, ry + rowH - 1, 0x4040A0FF);
            if (patternRenamePending != null && patternRenamePending.equals(p.name()) && patternRenameBox != null) {
                patternRenameBox.setX(px + 10);
                patternRenameBox.setY(ry + 1);
                patternRenameBox.render(g, mx, my, 0);
            } else g.drawString(font, p.name(), px + 10, ry + 3, sel ? C_ACCENT : C_TEXT);
            // Per-row buttons at fixed offsets from the right edge: rename (28 px), delete (20 px)
            // and select (14 px); patternPopupClick uses the same offsets.
            int rnx = px + pw - 120, delX = px + pw - 65, selX = px + pw - 30;
            boolean rnH = mx >= rnx && mx < rnx + 28 && my >= ry + 1 && my < ry + 15;
            boolean delH = mx >= delX && mx < delX + 20 && my >= ry + 1 && my < ry + 15;
            drawSmallBtn(g, rnx, ry + 1, 28, "改名", rnH ? C_ACCENT : C_TEXT_DIM, rnH);
            drawSmallBtn(g, delX, ry + 1, 20, "删", delH ? 0xFFFFFFFF : C_TEXT_DIM, delH);
            drawSmallBtn(g, selX, ry + 1, 14, sel ? "●" : "○", sel ? C_GREEN : C_TEXT_DIM, false);
        }
    }

    private boolean patternPopupClick(double mx, double my, int btn) {
        // Only left clicks act: [X] or any click outside the popup closes it and drops a pending
        // rename, while other buttons return false.
        int ww = minecraft.getWindow().getGuiScaledWidth(), wh = minecraft.getWindow().getGuiScaledHeight();
        int pw = 220, ph = Math.min(300, wh - 40);
        int px = (ww - pw) / 2, py = (wh - ph) / 2;
        int rowH = 16;
        if (btn == 0) {
            if (mx >= px + pw - 24 && mx < px + pw - 4 && my >= py + 2 && my < py + 16) { patternPopupOpen = false; patternRenamePending = null; patternRenameBox = null; return true; }
            if (mx < px || mx > px + pw || my < py || my > py + ph) { patternPopupOpen = false; patternRenamePending = null; patternRenameBox = null; return true; }
            List<HoneyGlueStorage.PatternData> list = HoneyGluePet.getPatterns();
            int listY = py + 22;
            for (int i = patternScroll; i < Math.min(list.size(), patternScroll + (ph - 28) / rowH); i++) {
                HoneyGlueStorage.PatternData p = list.get(i);
                int ry = listY + (i - patternScroll) * rowH;
                int rnx = px + pw - 120, delX = px + pw - 65, selX = px + pw - 30;
                // Rename puts an 80 px edit box over the row's name; Enter in keyPressed applies
                // it.
                if (mx >= rnx && mx < rnx + 28 && my >= ry + 1 && my < ry + 15) { patternRenamePending = p.name(); patternRenameBox = new EditBox(font, px + 10, ry + 1, 80, 12, Component.literal("")); patternRenameBox.setValue(p.name()); patternRenameBox.setFocused(true); buildWidgets(); return true; }
                if (mx >= delX && mx < delX + 20 && my >= ry + 1 && my < ry + 15) {
                    if (patternRenamePending != null && patternRenamePending.equals(p.name())) patternRenamePending = null;
                    HoneyGluePet.deletePattern(p.name()); return true;
                }
                if (mx >= selX && mx < selX + 14 && my >= ry + 1 && my < ry + 15) {
                    // Choosing a pattern also turns the pattern feature on.
                    HoneyGluePet.setSelectedPatternName(p.name());
                    HoneyGluePet.setPatternEnabled(true);
                    return true;
                }
            }
        }
        return false;
    }

    private void updateBorderSliderValue(double mx) {
        // Same track as renderBorderSubs, from contentX + 74 to contentX + contentW - 12.
        int trackL = contentX + 4 + 70, trackR = contentX + 4 + contentW - 16;
        // Maps the cursor to 1..100: halfway along gives round(49.5) + 1 = 51, and the ends clamp
        // to 1 and 100.
        int val = (int) Mth.clamp(Math.round((mx - trackL) / (trackR - trackL) * 99) + 1, 1L, 100L);
        switch (draggingBorderSliderType) {
            case 0 -> HoneyGluePet.setBorderSelectedW(val);
            case 1 -> HoneyGluePet.setBorderHoveredW(val);
            case 2 -> HoneyGluePet.setBorderPassiveW(val);
        }
    }

    @Override
    public void mouseMoved(double mx, double my) {
        // Only tracks which tab is hovered; every other hover effect is computed in render from
        // the cursor.
        int tabW = panelW / TAB_COUNT;
        hoveredTab = -1;
        for (int i = 0; i < TAB_COUNT; i++) {
            int tx = panelX + i * tabW;
            if (mx >= tx && mx < tx + tabW && my >= panelY && my < panelY + TAB_H) {
                hoveredTab = i;
                break;
            }
        }
        super.mouseMoved(mx, my);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Wheel priority: the text queue (one slide per notch), settings (16 px per notch), the
        // pattern list (one row per notch), then the manage list (16 px). Scrolling up gives a
        // positive scrollY, which lowers the offset.
        if (placingText) {
            int maxVis = 3;
            int maxQS = Math.max(0, HoneyGluePet.getTextSlides().size() - maxVis);
            if (maxQS > 0) {
                queueScroll = Mth.clamp(queueScroll - (int) scrollY, 0, maxQS);
                return true;
            }
        }
        if (activeTab == 1 && !patternPopupOpen && settingsMaxScroll > 0 && isInContent(mx, my)) {
            settingsScroll = Mth.clamp(settingsScroll - (int) scrollY * 16, 0, settingsMaxScroll);
            return true;
        }
        if (patternPopupOpen) {
            List<HoneyGlueStorage.PatternData> list = HoneyGluePet.getPatterns();
            int wh = minecraft.getWindow().getGuiScaledHeight();
            int ph = Math.min(300, wh - 40);
            int visRows = (ph - 28) / 16;
            int maxP = Math.max(0, list.size() - visRows);
            if (maxP > 0) { patternScroll = Mth.clamp(patternScroll - (int) scrollY, 0, maxP); return true; }
        }
        if (activeTab == 0 && isInContent(mx, my) && maxScroll > 0) {
            scrollOffset = Mth.clamp(scrollOffset - (int) scrollY * 16, 0, maxScroll);
            // Rename boxes and entry hit boxes are placed when built, so they have to be rebuilt
            // to follow the new offset.
            buildWidgets();
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mod) {
        // The pattern popup takes every key: Escape closes it, Enter applies a pending rename, and
        // other keys go to the rename box or are swallowed.
        if (patternPopupOpen) {
            if (key == GLFW.GLFW_KEY_ESCAPE) { patternPopupOpen = false; patternRenamePending = null; patternRenameBox = null; return true; }
            if (patternRenamePending != null && patternRenameBox != null) {
                // Enter and keypad Enter: every edit box here accepts both.
                if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { String nn = patternRenameBox.getValue().trim(); if (!nn.isEmpty() && !nn.equals(patternRenamePending)) HoneyGluePet.renamePattern(patternRenamePending, nn); patternRenamePending = null; patternRenameBox = null; return true; }
                return patternRenameBox.keyPressed(key, scan, mod);
            }
            return true;
        }
        // Edit modes are tried in a fixed order; the first active one handles Enter and Escape and
        // passes other keys to its own edit box.
        if (placingText && textPlacerBox != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                String t = textPlacerBox.getValue().toUpperCase().trim();
                // Enter queues the text only when, as with the buttons, it needs at least one glue
                // and enough glues are bound. Either way the popup closes.
                int need = TextPlacer.countNeeded(t);
                if (need > 0 && need <= HoneyGluePet.getRoot().allGlues().size())
                    HoneyGluePet.addTextSlide(t);
                placingText = false;
                textPlacerBox = null;
                buildWidgets();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                placingText = false;
                textPlacerBox = null;
                buildWidgets();
                return true;
            }
            return textPlacerBox.keyPressed(key, scan, mod);
        }
        if (editingSnakeSpacing && snakeSpacingBox != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                // Non-numeric input is dropped, and editing ends on Enter either way.
                try {
                    int v = Integer.parseInt(snakeSpacingBox.getValue().trim());
                    HoneyGluePet.setSnakeSpacing(v);
                } catch (Exception e) { /* ignore */ }
                editingSnakeSpacing = false;
                snakeSpacingBox = null;
                buildWidgets();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                editingSnakeSpacing = false;
                snakeSpacingBox = null;
                buildWidgets();
                return true;
            }
            return snakeSpacingBox.keyPressed(key, scan, mod);
        }
        if (patternRenamePending != null && patternRenameBox != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { String newName = patternRenameBox.getValue().trim(); if (!newName.isEmpty() && !newName.equals(patternRenamePending)) HoneyGluePet.renamePattern(patternRenamePending, newName); patternRenamePending = null; patternRenameBox = null; return true; }
            if (key == GLFW.GLFW_KEY_ESCAPE) { patternRenamePending = null; patternRenameBox = null; return true; }
            return patternRenameBox.keyPressed(key, scan, mod);
        }
        if (renamingFolder != null && renameBox != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                confirmFolderRename();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                renamingFolder = null;
                buildWidgets();
                return true;
            }
            return renameBox.keyPressed(key, scan, mod);
        }
        // While the move or delete prompt is open every key is swallowed, and only Escape acts,
        // closing the prompt.
        if (movePending != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                movePending = null;
                buildWidgets();
                return true;
            }
            return true;
        }
        if (deletePending != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                deletePending = null;
                buildWidgets();
                return true;
            }
            return true;
        }
        if (creatingFolder && newFolderBox != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                confirmNewFolder();
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                cancelNewFolder();
                return true;
            }
            return newFolderBox.keyPressed(key, scan, mod);
        }
        if (renamingIdx >= 0 && renameBox != null) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                // The old name is looked up by index at the moment Enter is pressed.
                var glues = new ArrayList<>(currentFolder.glues.values());
                if (renamingIdx < glues.size())
                    confirmRename(glues.get(renamingIdx).name());
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                cancelRename();
                return true;
            }
            return renameBox.keyPressed(key, scan, mod);
        }
        // Capture stores the key code together with whatever modifier bits were held. Escape
        // cancels capture, so it cannot itself be bound from the keyboard.
        if (listeningFor > 0) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                listeningFor = 0;
                buildWidgets();
                return true;
            }
            if (listeningFor == 1) HoneyGluePet.setSelectKey(key, mod);
            else if (listeningFor == 2) HoneyGluePet.setDeleteKey(key, mod);
            else if (listeningFor == 3) HoneyGluePet.setDeselectKey(key, mod);
            else if (listeningFor == 4) HoneyGluePet.setBindAllKey(key, mod);
            else if (listeningFor == 5) HoneyGluePet.setTextPlaceKey(key, mod);
            else if (listeningFor == 6) HoneyGluePet.setNextTextKey(key, mod);
            else if (listeningFor == 7) HoneyGluePet.setDeleteAllKey(key, mod);
            else if (listeningFor == 8) HoneyGluePet.setSavePatternKey(key, mod);
            else if (listeningFor == 9) HoneyGluePet.setGatherAllKey(key, mod);
            listeningFor = 0;
            buildWidgets();
            return true;
        }
        // With nothing else active, Escape climbs one folder level and only closes the screen at
        // the top level.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (!navStack.isEmpty()) {
                goBack();
                return true;
            }
            onClose();
            return true;
        }
        return super.keyPressed(key, scan, mod);
    }

    @Override
    public boolean charTyped(char c, int mod) {
        // Typed characters go to the same active box that keyPressed would feed.
        if (placingText && textPlacerBox != null)
            return textPlacerBox.charTyped(c, mod);
        if (editingSnakeSpacing && snakeSpacingBox != null)
            return snakeSpacingBox.charTyped(c, mod);
        if (patternRenamePending != null && patternRenameBox != null) return patternRenameBox.charTyped(c, mod);
        if (renamingFolder != null && renameBox != null) return renameBox.charTyped(c, mod);
        if (creatingFolder && newFolderBox != null) return newFolderBox.charTyped(c, mod);
        if (renamingIdx >= 0 && renameBox != null) return renameBox.charTyped(c, mod);
        return super.charTyped(c, mod);
    }

    // -- Helpers --

    private String keyToString(int key, int mods) {
        // Turns a stored binding into display text. Negative codes are mouse buttons read back
        // with -1 - key, so -4 becomes button 3, the first side button; the first five buttons
        // have translated names and others show as Mouse n.
        if (key == HoneyGluePet.UNBOUND_KEY || key == 0) return t("label.honeyglue.unbound");
        if (key < 0) {
            return switch (-1 - key) {
                case 0 -> t("unit.honeyglue.mouse_left");
                case 1 -> t("unit.honeyglue.mouse_right");
                case 2 -> t("unit.honeyglue.mouse_middle");
                case 3 -> t("unit.honeyglue.mouse_side1");
                case 4 -> t("unit.honeyglue.mouse_side2");
                default -> "Mouse " + (-1 - key);
            };
        }
        // Keyboard keys: modifier prefixes, then GLFW's layout-aware name for printable keys,
        // upper-cased; other keys fall back to the fixed names below or to Key plus the code.
        StringBuilder sb = new StringBuilder();
        // Modifiers are always listed in the order Ctrl, Shift, Alt, whatever order they were
        // pressed in.
        if ((mods & GLFW.GLFW_MOD_CONTROL) != 0) sb.append("Ctrl+");
        if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) sb.append("Shift+");
        if ((mods & GLFW.GLFW_MOD_ALT) != 0) sb.append("Alt+");
        // GLFW returns null for keys with no printable name, which sends them to the switch.
        String kn = GLFW.glfwGetKeyName(key, 0);
        if (kn != null)
            sb.append(kn.toUpperCase());
        else
            sb.append(switch (key) {
                case GLFW.GLFW_KEY_ESCAPE -> "Esc";
                case GLFW.GLFW_KEY_ENTER -> "Enter";
                case GLFW.GLFW_KEY_SPACE -> "Space";
                case GLFW.GLFW_KEY_TAB -> "Tab";
                case GLFW.GLFW_KEY_BACKSPACE -> "Bksp";
                case GLFW.GLFW_KEY_DELETE -> "Del";
                case GLFW.GLFW_KEY_UP -> "↑";
                case GLFW.GLFW_KEY_DOWN -> "↓";
                case GLFW.GLFW_KEY_LEFT -> "←";
                case GLFW.GLFW_KEY_RIGHT -> "→";
                case GLFW.GLFW_KEY_F1 -> "F1";
                case GLFW.GLFW_KEY_F2 -> "F2";
                case GLFW.GLFW_KEY_F3 -> "F3";
                case GLFW.GLFW_KEY_F4 -> "F4";
                case GLFW.GLFW_KEY_F5 -> "F5";
                case GLFW.GLFW_KEY_F6 -> "F6";
                case GLFW.GLFW_KEY_F7 -> "F7";
                case GLFW.GLFW_KEY_F8 -> "F8";
                case GLFW.GLFW_KEY_F9 -> "F9";
                case GLFW.GLFW_KEY_F10 -> "F10";
                case GLFW.GLFW_KEY_F11 -> "F11";
                case GLFW.GLFW_KEY_F12 -> "F12";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "LShift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCtrl";
                case GLFW.GLFW_KEY_LEFT_ALT -> "LAlt";
                case GLFW.GLFW_KEY_LEFT_SUPER -> "LWin";
                case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RShift";
                case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCtrl";
                case GLFW.GLFW_KEY_RIGHT_ALT -> "RAlt";
                case GLFW.GLFW_KEY_RIGHT_SUPER -> "RWin";
                default -> "Key" + key;
            });
        return sb.toString();
    }

    private void drawRect(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        g.fill(x0, y0, x1, y1, c);
    }

    private void drawHollowRect(GuiGraphics g, int x0, int y0, int x1, int y1, int c) {
        // Four 1 px lines drawn inside the rectangle; x1 and y1 are exclusive, as with fill.
        g.fill(x0, y0, x1, y0 + 1, c);
        g.fill(x0, y1 - 1, x1, y1, c);
        g.fill(x0, y0, x0 + 1, y1, c);
        g.fill(x1 - 1, y0, x1, y1, c);
    }

    private void drawSmallBtn(GuiGraphics g, int x, int y, int w, String t, int textColor, boolean hovered) {
        // Buttons are 14 px high; a hovered button always uses the normal text colour and drops
        // the faint top highlight.
        drawRect(g, x, y, x + w, y + 14, hovered ? C_BTN_HOVER : C_BTN_BG);
        if (!hovered) g.fill(x + 2, y, x + w - 2, y + 1, 0x10FFFFFF);
        int tw = font.width(t);
        g.drawString(font, t, x + (w - tw) / 2, y + 2, hovered ? C_TEXT : textColor);
    }

    private void disableScissor() {
        RenderSystem.disableScissor();
    }

    private boolean isInContent(double mx, double my) {
        // Half-open test against the content rectangle, bottom strip included; callers exclude the
        // strip themselves where needed.
        return mx >= contentX && mx < contentX + contentW && my >= contentY && my < contentY + contentH;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen in single player.
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
    }
}
