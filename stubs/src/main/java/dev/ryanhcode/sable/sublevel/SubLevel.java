// Stand-in for a Sable sub-level (stubs/ host): a box of the world whose contents show shifted by an offset.
package dev.ryanhcode.sable.sublevel;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SubLevel {
    private final AABB box;
    private final Pose pose;

    public SubLevel(AABB box, Vec3 offset) { this.box = box; this.pose = new Pose(offset); }
    public AABB box() { return box; }
    public Pose logicalPose() { return pose; }

    /** Where the sub-level's contents show: world = local + offset. */
    public record Pose(Vec3 offset) {
        public Vec3 transformPositionInverse(Vec3 world) { return world.subtract(offset); }
    }
}
