/*
 * Boots a full game in a temporary directory and checks, in one pass, that the mod's registry
 * entries exist, that its three network payloads reach the player, that its settings files are
 * written and re-read when the config screen opens, and that the blood-moon sky state is set up
 * and then released when the game stops. All steps share one running Game, so their order matters:
 * the config edit needs the files written at startup, and the cleanup check needs the texture
 * fetched before stop.
 */
package com.solsanor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsanor.client.render.level.BloodMoonTextureManager;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.ClientboundEarthquakePacket;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.network.packer.s2c.UpdataBiomePaket;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.com.bunkercore.client.SkyRendererManager;
import org.com.bunkercore.packer.PackerAPI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the mod loads, fills its registries, writes and re-reads its settings, cleans up on logout. */
class ModLoadTest {
    /**
     * Each path is looked up under the solsanor namespace, and the path is the failure message, so
     * a failure names the missing entry.
     */
    private static void assertRegistered(Registry<?> registry, String... paths) {
        for (String path : paths)
            assertTrue(registry.containsKey(ResourceLocation.fromNamespaceAndPath("solsanor", path)), path);
    }

    @Test
    void loadsSetsUpAndCleansUp(@TempDir Path dir) throws Exception {
        Game game = Game.start(dir, false);
        // registries
        Zombie zombie = EntityType.ZOMBIE.create(game.server.overworld());
        // A freshly created zombie must carry all three attributes, and the attribute name is the
        // failure message.
        for (var attribute : new String[]{"xary", "build_speed", "breaker_speed"})
            assertNotNull(zombie.getAttribute(ModUtils.getAttribute("solsanor:" + ModUtils.KeyWraps(attribute))), attribute);
        // The follow range attribute starts at zero on a plain zombie.
        assertEquals(0.0, zombie.getAttributeValue(RegisterEntityAttributes.XRAY_FOLLOW_RANGE));
        assertRegistered(BuiltInRegistries.ENTITY_TYPE, "multi_block_meteor", "flying_entity", "fishing_hook", "thrown_tnt");
        assertRegistered(BuiltInRegistries.MOB_EFFECT, "blood_moon_boost", "blood_moon_player");
        assertRegistered(BuiltInRegistries.MEMORY_MODULE_TYPE, "attack_target_block_pos", "target_block_pos", "target_block_pos_arrmor");
        // the three payloads reach the client; the synced message is typed into chat
        Network.sendToPlayer(game.player, new ClientboundEarthquakePacket(0.5f, 20));
        Network.sendToPlayer(game.player, new UpdataBiomePaket(0, 0));
        Network.sendToAllClient(new SyncValueDataPacker(20f, "solsanor.msg.warn.blood", 0, 1000, ModeEventType.TIME, true, false, ModeEventType.TIME, SeasonType.SPRING));
        // Forty ticks give the packets time to be delivered and handled before chat is read.
        game.tick(40);
        assertTrue(game.newChatLines().contains("The moon will bleed tonight."));

        // settings: written on a fresh run; an edited file takes effect when the config screen opens
        Path enable = dir.resolve("config/solsanor/enable.json");
        assertTrue(Files.exists(enable) && Files.exists(dir.resolve("config/solsanor/common.json")));
        assertTrue(PackerAPI.getInstance().getStructures().containsKey("solsanor_config"));
        assertTrue(ConfigData.isModeEnable("fly_enable"));
        JsonObject json = JsonParser.parseString(Files.readString(enable)).getAsJsonObject();
        // Turns off fly_enable in the file only; the assert after the screen opens shows the
        // change taking effect there, while before it the flag read true.
        json.getAsJsonObject("Data").getAsJsonObject("fly_enable").addProperty("enable", false);
        Files.writeString(enable, json.toString());
        IConfigScreenFactory screens = ModList.get().getModContainerById("solsanor").orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // Both arguments are null; opening the built screen is what makes the edited file take
        // effect.
        Minecraft.getInstance().setScreen(screens.createScreen(null, null));
        assertFalse(ConfigData.isModeEnable("fly_enable"));

        // client setup: blood-moon texture and sky renderer; logging out frees and resets them
        AllSyncValue.Instance.mode = ModeEventType.BLOOD;
        // One tick lets the client react to the BLOOD mode before the renderer and texture are
        // checked.
        game.tick(1);
        assertNotNull(SkyRendererManager.getActiveRenderer(Level.OVERWORLD));
        // Kept across stop, so the same texture object can be checked for freed pixels afterwards.
        DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(BloodMoonTextureManager.getTextureLocation());
        assertNotNull(texture.getPixels());
        game.stop();
        assertNull(texture.getPixels());
        assertNull(SkyRendererManager.getActiveRenderer(Level.OVERWORLD));
    }
}
