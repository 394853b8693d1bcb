// Stand-in for Minecraft 1.21.1: the light map texture (nothing is drawn in the stand-in).
package net.minecraft.client.renderer;

public class LightTexture {
}
