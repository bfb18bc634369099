// Stand-in for catnip's Outliner (stubs/ host): records the boxes asked for, per id, with how they are
// to be drawn. The host drops the entries that were not asked for again during the last tick.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;
import net.createmod.catnip.render.BindableTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Entry> outlines = new LinkedHashMap<>();

    public static Outliner getInstance() { return INSTANCE; }

    public Entry chaseAABB(Object id, AABB box) { return put(id, box, true); }
    public Entry showAABB(Object id, AABB box) { return put(id, box, false); }

    private Entry put(Object id, AABB box, boolean chase) {
        Entry e = outlines.computeIfAbsent(id, k -> new Entry());
        e.box = box; e.chase = chase; e.fresh = true;
        return e;
    }

    public Map<Object, Entry> getOutlines() { return outlines; }

    /** Called by the host after each tick. */
    public void tickOutlines() {
        outlines.values().removeIf(e -> !e.fresh);
        outlines.values().forEach(e -> e.fresh = false);
    }

    public static class Entry {
        public AABB box;
        public boolean chase, fresh, lineNormalsDisabled;
        public int color;
        public Direction face;
        public float lineWidth;
        public BindableTexture faceTexture;

        public Entry colored(int c) { color = c; return this; }
        public Entry highlightFace(Direction d) { face = d; return this; }
        public Entry disableLineNormals() { lineNormalsDisabled = true; return this; }
        public Entry lineWidth(float w) { lineWidth = w; return this; }
        public Entry withFaceTexture(BindableTexture t) { faceTexture = t; return this; }
    }
}
