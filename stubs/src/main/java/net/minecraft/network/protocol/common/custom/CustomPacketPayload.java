// Stand-in for Minecraft's CustomPacketPayload (stubs/ host): a marker for packets.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
