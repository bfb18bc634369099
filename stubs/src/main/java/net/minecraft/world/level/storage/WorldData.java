// Stand-in for Minecraft's WorldData (stubs/ host): the level name.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
