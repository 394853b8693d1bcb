/*
 * Starts the mod: the constructor attaches the deferred registers, the attribute setup, networking
 * and the two setup listeners to the mod event bus, and puts the gun hurt handler on the game bus
 * only when tacz is loaded. Common setup initialises goals and config data, stops loading if
 * epicfight is present with ride_enable on, registers structures, and rebuilds the attribute and
 * armour caches as queued work. Client setup queues the blood-moon texture and sky initialisation
 * and drives the sky on every client tick. On each logout it releases texture resources and resets
 * the sky state.
 */
package com.solsanor;

import com.solsanor.client.config.EodPackerSelectScreen;
import com.solsanor.client.config.structures.ConfigStructures;
import com.solsanor.client.render.level.BloodMoonSkyIntegration;
import com.solsanor.client.render.level.BloodMoonTextureManager;
import com.solsanor.config.ConfigData;
import com.solsanor.event.GunHurtEvent;
import com.solsanor.event.helper.AttributeHelper;
import com.solsanor.event.helper.GoalHelper;
import com.solsanor.event.helper.armor.ArmorHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterBiomes;
import com.solsanor.level.register.RegisterEffect;
import com.solsanor.level.register.RegisterEntity;
import com.solsanor.level.register.RegisterEntityAttributes;
import com.solsanor.level.register.RegisterTab;
import com.solsanor.level.register.RegistryParticles;
import com.solsanor.network.Network;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.TextureLoader;
import com.tacz.guns.api.client.other.ThirdPersonManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(Solsanor.MODID)
public class Solsanor {

    public static final String MODID = "solsanor";

    public Solsanor(IEventBus modEventBus, ModContainer modContainer) {
        RegisterEntityAttributes.Register(modEventBus);
        modEventBus.addListener(RegisterEntityAttributes::RangeAttribute);
        RegisterEntity.ENTITIES.register(modEventBus);
        RegistryParticles.PARTICLE_TYPES.register(modEventBus);
        RegisterEffect.MOB_EFFECTS.register(modEventBus);
        RegisterTab.CREATIVE_MODE_TABS.register(modEventBus);
        // The setup listeners must be added here in the constructor, before the mod bus fires its
        // setup events; adding them later would miss those events.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onClientSetup);
        ModMemoryModuleTypes.MEMORY_MODULES.register(modEventBus);
        RegisterBiomes.BIOMES.register(modEventBus);
        Network.register(modEventBus);
        // The mod's config screen is the packer select screen.
        if (FMLEnvironment.dist.isClient())
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new EodPackerSelectScreen(parent));
        // When tacz is absent, GunHurtEvent is never registered, so gun damage handling stays off.
        if (ModUtils.isloadMod("tacz"))
            NeoForge.EVENT_BUS.register(new GunHurtEvent());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        GoalHelper.init();
        ConfigData.commonInit();
        // ConfigData.commonInit runs first so that isModeEnable reads the loaded config; the
        // exception then aborts startup for the epicfight plus ride_enable combination.
        if (ModUtils.isloadMod("epicfight") && ConfigData.isModeEnable("ride_enable")) {
            throw new RuntimeException("检测到模组冲突：当安装了 Epic Fight 时，必须在配置文件中关闭 '实体堆叠'！否则将引起崩溃");
        }
        ConfigStructures.registerAll();
        // The cache rebuilds go through enqueueWork, so they run after the direct calls above,
        // including ConfigStructures.registerAll.
        event.enqueueWork(() -> {
            AttributeHelper.clearAndBuildCache();
            ArmorHelper.clearCache();
        });
    }

    private void onClientSetup(final FMLClientSetupEvent event) {
        if (ModUtils.isloadMod("tacz"))
            event.enqueueWork(ThirdPersonManager::registerDefault);
        event.enqueueWork(BloodMoonTextureManager::init);
        event.enqueueWork(() -> {
            BloodMoonSkyIntegration.init();
            // The tick listener is added inside the same queued task and after init, so
            // onClientTick never runs before BloodMoonSkyIntegration.init.
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre e) -> BloodMoonSkyIntegration.onClientTick());
        });
        NeoForge.EVENT_BUS.addListener(this::onClientLoggedOut);
    }

    /**
     * Runs on every client logout; the log line names only TextureLoader, but the blood-moon
     * textures and sky state are also cleared here.
     */
    private void onClientLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ModUtils.log("Client logged out, cleaning up TextureLoader resources.");
        TextureLoader.cleanup();
        BloodMoonTextureManager.cleanup();
        BloodMoonSkyIntegration.reset();
    }
}
