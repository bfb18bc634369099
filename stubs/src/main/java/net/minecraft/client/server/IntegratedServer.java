// Stand-in for the game's server side (stubs/ host): it takes the packets the client sends. In a
// multiplayer world it stands for the remote server.
package net.minecraft.client.server;

import dev.simulated_team.simulated.content.entities.honey_glue.HoneyGlueEntity;
import dev.simulated_team.simulated.network.packets.honey_glue.HoneyGlueChangeBoundsPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.AABB;

public class IntegratedServer {
    private final String levelName;
    private final Level level;

    public IntegratedServer(String levelName, Level level) { this.levelName = levelName; this.level = level; }
    public WorldData getWorldData() { return () -> levelName; }

    /** Sets the glue's box; a box without volume removes the glue. */
    public void handle(CustomPacketPayload payload) {
        if (!(payload instanceof HoneyGlueChangeBoundsPacket p)) return;
        for (Entity e : level.entities) {
            if (e instanceof HoneyGlueEntity glue && glue.getUUID().equals(p.glueId())) {
                AABB b = p.bounds();
                if (b.getXsize() <= 0 || b.getYsize() <= 0 || b.getZsize() <= 0) level.entities.remove(e);
                else glue.setBounds(b);
                return;
            }
        }
    }
}
