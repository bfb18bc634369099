// Stand-in for Sable (stubs/ host): finds the sub-level of the client world that holds a position.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    private Sable() {}
    public static final Helper HELPER = new Helper();

    public static final class Helper {
        public SubLevel getContainingClient(Vec3 pos) {
            var level = Minecraft.getInstance().level;
            if (level == null) return null;
            for (SubLevel s : level.subLevels) if (s.box().contains(pos)) return s;
            return null;
        }
    }
}
