package com.solsanor.level.entity.register;

import com.solsanor.utils.ModUtils;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RegisterEntityAttributes {
    public static final Attribute XRAY_FOLLOW_RANGE =
            new RangedAttribute("attribute.name.generic.xray_follow_range", 1.0, 0.0D, 512.0D).m_22084_(true);

    /**
     * The registry key comes from ModUtils.KeyWraps with "xary" as given.
     */
    public static void Regiister() {
        ForgeRegistries.ATTRIBUTES.register(ModUtils.KeyWraps("xary"), XRAY_FOLLOW_RANGE);
    }

    /**
     * Adds the attribute with base 0, not its default 1.0, and only to types that lack it, so
     * existing values stay.
     */
    public static void RangeAttribute(EntityAttributeModificationEvent event) {
        for (EntityType<? extends LivingEntity> value : event.getTypes()) {
            if (!event.has(value, XRAY_FOLLOW_RANGE)) {
                event.add(value, XRAY_FOLLOW_RANGE, 0);
            }
        }
    }
}
