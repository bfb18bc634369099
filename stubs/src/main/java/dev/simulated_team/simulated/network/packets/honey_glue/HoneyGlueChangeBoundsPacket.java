// Stand-in for Simulated's packet that asks the server to set a glue's box (stubs/ host).
package dev.simulated_team.simulated.network.packets.honey_glue;

import java.util.UUID;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.AABB;

public record HoneyGlueChangeBoundsPacket(AABB bounds, UUID glueId) implements CustomPacketPayload {
}
