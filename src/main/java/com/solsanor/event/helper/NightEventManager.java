/*
 * Draws the next night's event type from a fixed weighted pool, and returns TIME every time the
 * feature is disabled.
 */
package com.solsanor.event.helper;

import com.solsanor.utils.type.ModeEventType;

import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;

/**
 * 夜晚事件抽取器
 * 按权重为下一个夜晚抽取灾难事件或安宁时间。
 */
public class NightEventManager {

    // 构建加权随机池，权重越高越容易被抽中
    private static final SimpleWeightedRandomList<ModeEventType> NIGHT_EVENT_POOL = SimpleWeightedRandomList.<ModeEventType>builder()
            .add(ModeEventType.TIME, 85)        // 权重 85：安宁的夜晚
            .add(ModeEventType.BLOOD, 10)       // 权重 10：血月降临
            .add(ModeEventType.METEOR, 5)       // 权重 5：深空陨石/流星雨
            .add(ModeEventType.ACID_RAIN, 5)    // 权重 5：酸雨
            .add(ModeEventType.EARTHQUAKE, 2)   // 权重 2：大地震动
            .build();

    /**
     * 抽取下一个夜晚的事件类型；未启用时固定返回 TIME
     * @return 下一天的夜晚类型是什么
     */
    public static ModeEventType rollNextNightMode(RandomSource random, boolean isEnabled) {
        if (!isEnabled) {
            return ModeEventType.TIME;
        }
        // Each type is drawn in proportion to its weight, and the weights sum to 107: TIME about
        // 79%, BLOOD about 9.3%, METEOR and ACID_RAIN about 4.7% each, and EARTHQUAKE about 1.9%.
        // An empty result falls back to TIME.
        return NIGHT_EVENT_POOL.getRandomValue(random).orElse(ModeEventType.TIME);
    }

}
