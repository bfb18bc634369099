// Stand-in for Minecraft's Player (stubs/ host): position, yaw/pitch look, a 0.6 x 1.8 box, eye at +1.62.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    private final Level level;
    private Vec3 pos;
    /** Degrees: yaw 0 looks south (+z), 90 west; pitch 90 looks straight down. */
    public float yRot, xRot;

    protected Player(Level level, Vec3 pos, float yRot, float xRot) {
        super(UUID.randomUUID(), boxAt(pos));
        this.level = level; this.pos = pos; this.yRot = yRot; this.xRot = xRot;
    }

    private static AABB boxAt(Vec3 p) { return new AABB(p.x - 0.3, p.y, p.z - 0.3, p.x + 0.3, p.y + 1.8, p.z + 0.3); }

    public void setPos(Vec3 p) { pos = p; setBoundingBox(boxAt(p)); }
    public Vec3 position() { return pos; }
    public Level level() { return level; }
    public Vec3 getEyePosition() { return pos.add(0, 1.62, 0); }
    /**
     * partialTick is ignored here, while Minecraft interpolates between the previous and current
     * rotation.
     */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public BlockPos blockPosition() { return BlockPos.containing(pos); }
    /**
     * Always the attribute's default here, while Minecraft returns the player's current value with
     * its modifiers.
     */
    public double getAttributeValue(Attribute attribute) { return attribute.defaultValue(); }
    public abstract void displayClientMessage(Component message, boolean actionBar);
}
