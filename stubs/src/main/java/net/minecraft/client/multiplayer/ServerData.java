// Stand-in for Minecraft's ServerData (stubs/ host): the address of the multiplayer server.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) { this.name = name; this.ip = ip; }
}
