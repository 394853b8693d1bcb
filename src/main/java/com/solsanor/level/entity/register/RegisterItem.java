/*
 * Declares items in one deferred register: two quicksand entries sharing one properties chain, and
 * three medical items built from default properties. Each supplier runs only when ITEMS is
 * registered, so the fluid and block objects it uses are looked up then, not at class load.
 */
package com.solsanor.level.entity.register;

import com.solsanor.level.entity.register.item.BandageItem;
import com.solsanor.level.entity.register.item.MedicalBandage;
import com.solsanor.level.entity.register.item.StandardMedKit;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RegisterItem {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "solsanor");

    /**
     * The fluid object is read inside the lambda, so RegisterrFluid must be initialised before
     * item registration runs.
     */
    public static final RegistryObject<BucketItem> QUICK_SAND_BUCKET = ITEMS.register("quicksand_bucket", () -> new BucketItem(RegisterrFluid.SOURCE_QUICK_SAND, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));
    /**
     * get() fails if QUICK_SAND_BLOCK is not yet present; Forge registers blocks before items.
     */
    public static final RegistryObject<BlockItem> QUICK_SAND_BUCKET_BLOCK = ITEMS.register("quicksand_bucket_block", () -> new BlockItem((Block) RgisterBlock.QUICK_SAND_BLOCK.get(), new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));

    public static final RegistryObject<Item> BANDAGE = ITEMS.register("bandage",()->new BandageItem(new Item.Properties()));
    public static final RegistryObject<Item> MEDICAL_BANDAGE = ITEMS.register("medical_bandage",()->new MedicalBandage(new Item.Properties()));
    public static final RegistryObject<Item> STANDARD_MEDKIT = ITEMS.register("standard_medkit",()->new StandardMedKit(new Item.Properties()));
}
