// Stand-in for NeoForge's PacketDistributor (stubs/ host): hands packets to the server stand-in.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PacketDistributor {
    private PacketDistributor() {}
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        var server = Minecraft.getInstance().getServer();
        if (server == null) return;
        server.handle(payload);
        for (CustomPacketPayload p : more) server.handle(p);
    }
}
