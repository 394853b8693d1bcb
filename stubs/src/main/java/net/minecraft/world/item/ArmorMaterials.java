// Stand-in for Minecraft 1.21.1: the vanilla armour materials the stand-in's items use.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;

/**
 * Values match Minecraft's, but no BODY defense is mapped.
 */
public class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = Holder.direct(new ArmorMaterial(defense(1, 2, 3, 1), 15));
    public static final Holder<ArmorMaterial> IRON = Holder.direct(new ArmorMaterial(defense(2, 5, 6, 2), 9));

    private static Map<ArmorItem.Type, Integer> defense(int boots, int leggings, int chestplate, int helmet) {
        return Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.LEGGINGS, leggings, ArmorItem.Type.CHESTPLATE, chestplate, ArmorItem.Type.HELMET, helmet);
    }
}
