// Stand-in for Minecraft 1.21.1: the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = new Holder.Reference<>(
            ResourceKey.create(Registries.SOUND_EVENT, ResourceLocation.withDefaultNamespace("entity.generic.explode")), of("entity.generic.explode"));
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land"), CHEST_CLOSE = of("block.chest.close"),
            CHEST_OPEN = of("block.chest.open"), DEEPSLATE_BREAK = of("block.deepslate.break"), DISPENSER_LAUNCH = of("block.dispenser.launch"),
            ENDER_PEARL_THROW = of("entity.ender_pearl.throw"), FISHING_BOBBER_RETRIEVE = of("entity.fishing_bobber.retrieve"),
            FISHING_BOBBER_THROW = of("entity.fishing_bobber.throw"), GENERIC_EAT = of("entity.generic.eat"),
            GLASS_BREAK = of("block.glass.break"), HORSE_JUMP = of("entity.horse.jump"),
            LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder"), PLAYER_ATTACK_CRIT = of("entity.player.attack.crit"),
            PLAYER_BURP = of("entity.player.burp"), STONE_BREAK = of("block.stone.break"), STONE_PLACE = of("block.stone.place"), STONE_HIT = of("block.stone.hit"),
            TNT_PRIMED = of("entity.tnt.primed"), TOTEM_USE = of("item.totem.use"), WITCH_THROW = of("entity.witch.throw"),
            WOODEN_DOOR_CLOSE = of("block.wooden_door.close"), WOODEN_DOOR_OPEN = of("block.wooden_door.open"),
            WOOD_BREAK = of("block.wood.break"), ZOMBIE_ATTACK_WOODEN_DOOR = of("entity.zombie.attack_wooden_door"),
            ZOMBIE_BREAK_WOODEN_DOOR = of("entity.zombie.break_wooden_door"), ZOMBIE_VILLAGER_CURE = of("entity.zombie_villager.cure");

    /**
     * Makes the event without registering it, unlike the game, which puts each vanilla sound into
     * the sound event registry, so none of these plain events has a registry holder here.
     */
    private static SoundEvent of(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
