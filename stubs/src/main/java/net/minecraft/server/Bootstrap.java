// Stand-in for Minecraft 1.21.1: fills the built-in registries with the vanilla content, once.
package net.minecraft.server;

import net.minecraft.locale.Language;

public class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done)
            return;
        done = true;
        for (Class<?> content : new Class<?>[]{net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.entity.EntityType.class, net.minecraft.world.entity.item.ItemEntity.class, net.minecraft.world.entity.player.Player.class,
                net.minecraft.world.effect.MobEffects.class, net.minecraft.world.entity.ai.attributes.Attributes.class,
                net.minecraft.world.damagesource.DamageTypes.class, net.minecraft.world.level.material.Fluids.class,
                net.minecraft.world.item.enchantment.Enchantments.class, net.minecraft.world.entity.ai.attributes.DefaultAttributes.class})
            try {
                Class.forName(content.getName(), true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        // Besides the vanilla strings, this loads a mod's English lang file, which the game's
        // default language never holds.
        Language.inject(Language.loadFromClasspath("assets/minecraft/lang/en_us.json", "assets/solsanor/lang/en_us.json"));
    }
}
