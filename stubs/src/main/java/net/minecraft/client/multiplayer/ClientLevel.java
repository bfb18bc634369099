// Stand-in for Minecraft's ClientLevel (stubs/ host): the world the player is in, with its Sable sub-levels.
package net.minecraft.client.multiplayer;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final int simulationDistance;
    public final List<SubLevel> subLevels = new ArrayList<>();

    public ClientLevel(int simulationDistance) { this.simulationDistance = simulationDistance; }
    public int getServerSimulationDistance() { return simulationDistance; }
}
