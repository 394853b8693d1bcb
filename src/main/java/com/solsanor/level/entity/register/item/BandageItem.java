/*
 * Implements a bandage that works on a timed use. m_7203_ starts the use only when the player is
 * below max health or has the f_19614_ effect. When the use finishes, m_5922_ runs the healing on
 * the side where level.f_46443_ is false, consumes one item unless the f_35937_ ability flag is
 * set, and plays a sound. The healing either removes f_19614_ or restores 4 health. It then always
 * adds a 200-tick f_19617_ effect and has a 30% chance to remove LACERATE.
 */
package com.solsanor.level.entity.register.item;

import com.solsanor.level.entity.register.RegisterEffect;
import com.solsanor.utils.ModUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class BandageItem extends BaseItem {

    public BandageItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // Only players get an effect; for any other living entity the stack comes back untouched.
        if (!level.f_46443_ && livingEntity instanceof Player player) {

            applyHealingEffect(player);

            // When f_35937_ is set, the stack is not shrunk, but healing and sound still happen.
            if (!player.m_150110_().f_35937_) {
                // 消耗绷带
                stack.m_41774_(1);

                // 使用后返还的物品（当前为空）
                ItemStack usedBandage = getUsedBandage();
                // When getUsedBandage yields a stack that is not m_41619_, it goes to the
                // inventory first. If m_36054_ returns false, it is passed to m_36176_ instead.
                if (!usedBandage.m_41619_() && !player.m_150109_().m_36054_(usedBandage)) {
                    player.m_36176_(usedBandage, false);
                }
            }

            // 播放使用音效
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12642_, SoundSource.PLAYERS, 0.8F, 1.0F);
        }

        // Returns the same stack instance that was shrunk in place, so the held stack shows the
        // consumption.
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 32 ticks at 20 ticks per second gives 1.6 seconds. The tooltip's "1.6" is a separate
        // literal and must change with this value.
        return 32; // 1.6秒使用时间
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);

        if (player.m_21223_() < player.m_21233_() || player.m_21023_(MobEffects.f_19614_)) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(itemStack);
        }

        return InteractionResultHolder.m_19100_(itemStack);
    }

    private void applyHealingEffect(Player player) {
        // The tooltip shows the literal "4", which must be kept in step with this amount.
        float healAmount = 4.0F;

        // 中毒时优先解毒，否则恢复血量
        if (player.m_21023_(MobEffects.f_19614_)) {
            // Because of the else, a player who has f_19614_ has it removed but gets no health
            // back from this use.
            player.m_21195_(MobEffects.f_19614_);
            player.m_5661_(Component.m_237115_("message.bandage.cured_poison"), true);
        } else {
            // 应用恢复
            player.m_5634_(healAmount);
            player.m_5661_(Component.m_237115_("message.bandage.healed"), true);
        }

        // 短暂的伤害吸收效果
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 0));

        // 有30%概率清除流血效果
        if (ModUtils.random.nextFloat() < 0.3f) {
            // nextFloat returns a value in [0, 1), so the test passes 30% of the time. Removal is
            // attempted whether or not the player has LACERATE.
            clearBleedingEffect(player);
        }
    }

    private void clearBleedingEffect(LivingEntity entity) {
        entity.m_21195_(RegisterEffect.LACERATE.get());
    }

    private ItemStack getUsedBandage() {
        // Returns ItemStack.f_41583_, which decides whether the check in m_5922_ hands anything
        // back.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag tooltipFlag) {
        // Three fixed lines: a description, then the heal amount and use time passed as hard-coded
        // string arguments.
        tooltip.add(Component.m_237115_("tooltip.bandage.description")
                .m_130940_(ChatFormatting.GRAY));

        tooltip.add(Component.m_237110_("tooltip.bandage.heal_amount", "4")
                .m_130940_(ChatFormatting.BLUE));

        tooltip.add(Component.m_237110_("tooltip.bandage.use_time", "1.6")
                .m_130940_(ChatFormatting.YELLOW));
    }
}
