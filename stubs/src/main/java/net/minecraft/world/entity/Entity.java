// Stand-in for Minecraft's Entity (stubs/ host): a UUID and a bounding box in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.phys.AABB;

public abstract class Entity {
    private final UUID uuid;
    private AABB box;

    protected Entity(UUID uuid, AABB box) { this.uuid = uuid; this.box = box; }
    public UUID getUUID() { return uuid; }
    public AABB getBoundingBox() { return box; }
    public void setBoundingBox(AABB box) { this.box = box; }
}
