// Stand-in for Minecraft 1.21.1: the game renderer's core shaders.
package net.minecraft.client.renderer;

public class GameRenderer {
    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();
    private final LightTexture lightTexture = new LightTexture();

    public net.minecraft.client.Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    /** Each client tick: rain splashes around the camera, and the particles age. */
    public void tick() {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        minecraft.levelRenderer.tickRain(mainCamera);
        // Particles tick here; Minecraft ticks them from its own client tick.
        minecraft.particleEngine.tick();
    }

    /** One frame: the camera takes the player's eyes (its angles through NeoForge's event), then the level is drawn. */
    public void renderLevel(net.minecraft.client.DeltaTracker deltaTracker) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        // Always a first-person view; Minecraft passes whether the camera type is detached.
        mainCamera.setup(minecraft.level, minecraft.player, false, false, partialTick);
        var angles = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles(
                this, mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        mainCamera.setRoll(angles.getRoll());
        // Identity matrices, where Minecraft passes the frame's view and projection matrices.
        minecraft.levelRenderer.renderLevel(deltaTracker, false, mainCamera, this, lightTexture, new org.joml.Matrix4f(), new org.joml.Matrix4f());
    }

    private static final ShaderInstance positionColorTexLightmapShader = new ShaderInstance("position_color_tex_lightmap");

    private static final ShaderInstance positionShader = new ShaderInstance("position");

    public static ShaderInstance getPositionShader() {
        return positionShader;
    }

    public static ShaderInstance getPositionColorTexLightmapShader() {
        return positionColorTexLightmapShader;
    }
}
