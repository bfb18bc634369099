// Stand-in for Minecraft's NarrationElementOutput (stubs/ host): narration is not spoken here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
