/*
 * Maps stat keys to an attribute holder plus a flag separating base entries from ordinary ones.
 * Most holders appear twice, once with base false and once with base true, so the holder alone
 * does not identify a constant; health is the single constant with no holder.
 */
package com.solsanor.utils.type;

import com.solsanor.level.register.RegisterEntityAttributes;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public enum AttributeType {
    attack_damage(Attributes.ATTACK_DAMAGE,false),
    attack_speed(Attributes.ATTACK_SPEED,false),
    armor(Attributes.ARMOR,false),
    armor_toughness(Attributes.ARMOR_TOUGHNESS,false),
    max_health(Attributes.MAX_HEALTH,false),
    knockback_resistance(Attributes.KNOCKBACK_RESISTANCE,false),
    movement_speed(Attributes.MOVEMENT_SPEED,false),
    follow(Attributes.FOLLOW_RANGE,false),
    xaremap(RegisterEntityAttributes.XRAY_FOLLOW_RANGE,false),
    build_speed(RegisterEntityAttributes.BUILD_SPEED,false),
    breaker_speed(RegisterEntityAttributes.BREAKER_SPEED,false),
    // Własne statystyki, nie wymagają atrybutu vanilla
    health(null,false),
    /**
     * From here on the constants reuse the same holders as the entries above, differing only in
     * base being true.
     */
    base_health             (Attributes.MAX_HEALTH,              true),
    base_move_speed         (Attributes.MOVEMENT_SPEED,          true),
    base_armor              (Attributes.ARMOR,                   true),
    base_attack_speed       (Attributes.ATTACK_SPEED,            true),
    base_armor_toughness    (Attributes.ARMOR_TOUGHNESS,         true),
    base_knockback_resistance(Attributes.KNOCKBACK_RESISTANCE,   true),
    base_attack_damage      (Attributes.ATTACK_DAMAGE,           true),
    base_xaremap            (RegisterEntityAttributes.XRAY_FOLLOW_RANGE, true),
    base_follow             (Attributes.FOLLOW_RANGE,            true),
    base_build_speed        (RegisterEntityAttributes.BUILD_SPEED,       true),
    base_breaker_speed      (RegisterEntityAttributes.BREAKER_SPEED,     true);
    /**
     * Null for health, so any code that reads the holder must handle a missing attribute.
     */
    public final Holder<Attribute> attribute;
    public final boolean base;
    AttributeType(Holder<Attribute> attribute,boolean base){
        this.attribute = attribute;
        this.base = base;
    }
}
