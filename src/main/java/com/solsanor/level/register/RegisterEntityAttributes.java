/*
 * Registers three synced ranged attributes in the "solsanor" namespace through one deferred
 * register, then gives them to living entity types in the attribute modification event. Register
 * must attach the register to the mod bus so the holders below resolve; RangeAttribute reads the
 * same holders when filling in entity types.
 */
package com.solsanor.level.register;

import java.util.List;

import com.solsanor.utils.ModUtils;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class RegisterEntityAttributes {
    /**
     * Nothing is created here; entries are built from their suppliers once Register has attached
     * this register to the bus.
     */
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "solsanor");

    /**
     * The registry key comes from ModUtils.KeyWraps with "xary" as given.
     */
    public static final Holder<Attribute> XRAY_FOLLOW_RANGE = ATTRIBUTES.register(ModUtils.KeyWraps("xary"), () ->
            new RangedAttribute("attribute.name.generic.xray_follow_range", 1.0, 0.0D, 512.0D).setSyncable(true));
    /**
     * The default is 0 with a range of 0 to 1024, and the value is synced to clients.
     */
    public static final Holder<Attribute> BUILD_SPEED = ATTRIBUTES.register(ModUtils.KeyWraps("build_speed"), () ->
            new RangedAttribute("attribute.name.generic.build_speed", 0.0, 0.0D, 1024.0D).setSyncable(true));
    public static final Holder<Attribute> BREAKER_SPEED = ATTRIBUTES.register(ModUtils.KeyWraps("breaker_speed"), () ->
            new RangedAttribute("attribute.name.generic.breaker_speed", 0.0, 0.0D, 1024.0D).setSyncable(true));

    public static void Register(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
    }

    /**
     * Adds the attributes with base 0, not their defaults, and only to types that lack them, so
     * existing values stay.
     */
    public static void RangeAttribute(EntityAttributeModificationEvent event) {
        // Each type the event lists is checked against all three holders, so 3 types can produce
        // up to 9 adds.
        for (EntityType<? extends LivingEntity> value : event.getTypes()) {
            for (Holder<Attribute> attribute : List.of(XRAY_FOLLOW_RANGE, BUILD_SPEED, BREAKER_SPEED)) {
                if (!event.has(value, attribute)) {
                    event.add(value, attribute, 0);
                }
            }
        }
    }
}
