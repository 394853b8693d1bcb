/*
 * Implements a stronger bandage item. A use starts when the player is below max health or has any
 * effect listed in hasNegativeEffects, including LACERATE; otherwise the player gets a "no need"
 * message. On completion, LACERATE is cleared first, then the other listed effects, and 6 health
 * is restored only if nothing was cleared. Every completed use adds regeneration-type effects plus
 * two further effects. Two sounds play: one inside applyHealingEffect and one in m_5922_.
 */
package com.solsanor.level.entity.register.item;

import com.solsanor.level.entity.register.RegisterEffect;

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

public class MedicalBandage extends BaseItem {

    public MedicalBandage(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // Same gate as the plain bandage: only players, and only when level.f_46443_ is false.
        if (!level.f_46443_ && livingEntity instanceof Player player) {

            applyHealingEffect(player);

            // Skips shrinking the stack when the f_35937_ ability flag is set; the effects still
            // apply.
            if (!player.m_150110_().f_35937_) {
                // 消耗绷带
                stack.m_41774_(1);

                // 使用后返还的物品（当前为空）
                ItemStack usedBandage = getUsedBandage();
                // Gives back any stack that is not m_41619_. If the inventory rejects it through
                // m_36054_, it is passed to m_36176_.
                if (!usedBandage.m_41619_() && !player.m_150109_().m_36054_(usedBandage)) {
                    player.m_36176_(usedBandage, false);
                }
            }

            // 播放使用音效
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12642_, SoundSource.PLAYERS, 0.8F, 1.0F);
        }
        // Returns the stack already shrunk in place.
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The tooltip literal "1.6" in m_7373_ mirrors these 32 ticks and must change with them.
        return 32; // 1.6秒使用时间
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW; // 使用弓的使用动画
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        // 检查是否需要使用绷带
        if (player.m_21223_() < player.m_21233_() || hasNegativeEffects(player) || hasBleedingEffect(player)) {
            // Begins the timed use, so effects apply only later in m_5922_.
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(itemstack);
        }

        // 不需要绷带时的反馈
        player.m_5661_(Component.m_237115_("message.medical_bandage.no_need")
                .m_130940_(ChatFormatting.YELLOW), true);
        // The yellow message is sent before the m_19100_ result, so a refused use still gives
        // feedback.
        return InteractionResultHolder.m_19100_(itemstack);
    }

    /**
     * 检查玩家是否有负面效果
     */
    private boolean hasNegativeEffects(Player player) {
        // Lists the same five MobEffects entries that clearNegativeEffects removes, plus LACERATE.
        // Adding an effect in one place without the other makes the use either start without
        // clearing it or never start for it.
        return player.m_21023_(MobEffects.f_19614_) ||      // 中毒
                player.m_21023_(MobEffects.f_19615_) ||      // 凋零
                player.m_21023_(MobEffects.f_19597_) ||      // 缓慢
                player.m_21023_(MobEffects.f_19613_) ||      // 虚弱
                player.m_21023_(MobEffects.f_19610_) ||      // 失明
                player.m_21023_(RegisterEffect.LACERATE.get()); // 撕裂
    }

    /**
     * 检查玩家是否有流血效果
     */
    private boolean hasBleedingEffect(Player player) {
        return player.m_21023_(RegisterEffect.LACERATE.get());
    }

    /**
     * 应用治疗效果
     */
    private void applyHealingEffect(Player player) {
        // Used only in the final branch. Formatted with "%.1f" it reads "6.0", while the tooltip
        // shows the separate literal "6".
        float healAmount = 6.0F;

        // 先单独清除流血效果，以便给出止血提示
        boolean stoppedBleeding = clearBleedingEffect(player);

        // 清除负面效果
        boolean clearedEffects = clearNegativeEffects(player);

        // 优先提示止血，其次提示清除效果，否则恢复血量
        if (stoppedBleeding) {
            // 如果清除了流血效果，提供治疗提示
            player.m_5661_(Component.m_237115_("message.medical_bandage.stopped_bleeding")
                    .m_130940_(ChatFormatting.GREEN), true);
        } else if (clearedEffects) {
            // Reached only when LACERATE was absent but at least one other listed effect was
            // removed; health is not restored in this branch either.
            player.m_5661_(Component.m_237115_("message.medical_bandage.cleared_effects")
                    .m_130940_(ChatFormatting.GREEN), true);
        } else {
            // 恢复血量
            player.m_5634_(healAmount);
            // Restores health only when no effect was removed. The message argument becomes "6.0"
            // from the format.
            player.m_5661_(Component.m_237110_("message.medical_bandage.healed",
                            String.format("%.1f", healAmount))
                    .m_130940_(ChatFormatting.GREEN), true);
        }

        // 应用治疗相关的状态效果
        applyRegenerationEffects(player);
        // Added after every branch, along with the regeneration effects and the 200-tick f_19606_
        // effect below, and followed by this method's own sound.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 300, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 0));

        // 播放使用音效
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6F, 1.2F);
    }

    /**
     * 清除负面效果
     */
    private boolean clearNegativeEffects(Player player) {
        // Each check is independent, so one use removes every listed effect present, not just the
        // first found.
        boolean clearedAny = false;

        // 清除中毒、凋零、缓慢、虚弱、失明等负面效果
        if (player.m_21023_(MobEffects.f_19614_)) { // 中毒
            player.m_21195_(MobEffects.f_19614_);
            clearedAny = true;
        }
        if (player.m_21023_(MobEffects.f_19615_)) { // 凋零
            player.m_21195_(MobEffects.f_19615_);
            clearedAny = true;
        }
        if (player.m_21023_(MobEffects.f_19597_)) { // 缓慢
            player.m_21195_(MobEffects.f_19597_);
            clearedAny = true;
        }
        if (player.m_21023_(MobEffects.f_19613_)) { // 虚弱
            player.m_21195_(MobEffects.f_19613_);
            clearedAny = true;
        }
        if (player.m_21023_(MobEffects.f_19610_)) { // 失明
            player.m_21195_(MobEffects.f_19610_);
            clearedAny = true;
        }

        // 清除流血效果
        if (clearBleedingEffect(player)) {
            clearedAny = true;
        }
        return clearedAny;
    }

    /**
     * 清除流血效果
     */
    private boolean clearBleedingEffect(LivingEntity entity) {
        boolean cleared = false;
        // Returns true only when the effect was present and removed; an absent effect leaves the
        // result false.
        if (entity.m_21023_(RegisterEffect.LACERATE.get())) {
            entity.m_21195_(RegisterEffect.LACERATE.get());
            cleared = true;
        }
        return cleared;
    }

    /**
     * 应用治疗相关的状态效果
     */
    private void applyRegenerationEffects(Player player) {
        // 恢复效果
        int baseDuration = 200;
        // 恢复II效果 - 10秒
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, baseDuration, 1));
        // 恢复I效果 - 15秒
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, baseDuration + 100, 0));
        // 恢复I效果 - 20秒
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, baseDuration + 200, 0));
        // 生命提升效果 - 30秒
        player.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 600, 1));
    }

    /**
     * 获取使用后变成的物品
     */
    private ItemStack getUsedBandage() {
        // 不返还物品
        return ItemStack.f_41583_;
    }

    /**
     * Six fixed lines. The heal amount "6" and use time "1.6" are hard-coded literals, not read
     * from the values used in code.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag tooltipFlag) {
        tooltip.add(Component.m_237115_("tooltip.medical_bandage.description")
                .m_130940_(ChatFormatting.GRAY));

        tooltip.add(Component.m_237110_("tooltip.medical_bandage.heal_amount", "6")
                .m_130940_(ChatFormatting.BLUE));

        tooltip.add(Component.m_237115_("tooltip.medical_bandage.clears_effects")
                .m_130940_(ChatFormatting.GREEN));

        tooltip.add(Component.m_237115_("tooltip.medical_bandage.regeneration")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        tooltip.add(Component.m_237115_("tooltip.medical_bandage.absorption")
                .m_130940_(ChatFormatting.YELLOW));

        tooltip.add(Component.m_237110_("tooltip.medical_bandage.use_time", "1.6")
                .m_130940_(ChatFormatting.GOLD));
    }
}
