// Stand-in for Minecraft's CollisionContext (stubs/ host): carries nothing.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
