// Stand-in for catnip's BindableTexture (stubs/ host): a texture by location.
package net.createmod.catnip.render;

import net.minecraft.resources.ResourceLocation;

public interface BindableTexture {
    ResourceLocation getLocation();
}
