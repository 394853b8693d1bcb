// Stand-in for Minecraft 1.21.1: the fluids (registered with their tags bound).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

/**
 * No flowing water or lava here; Minecraft registers both as fluids.
 */
public class Fluids {
    public static final Fluid EMPTY = register("empty", null);
    public static final Fluid WATER = register("water", FluidTags.WATER);
    public static final Fluid LAVA = register("lava", FluidTags.LAVA);

    private static Fluid register(String name, TagKey<Fluid> tag) {
        Fluid fluid = Registry.register(BuiltInRegistries.FLUID, name, new Fluid());
        if (tag != null)
            BuiltInRegistries.FLUID.bindTag(tag, BuiltInRegistries.FLUID.wrapAsHolder(fluid));
        return fluid;
    }
}
