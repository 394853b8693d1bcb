// Stand-in for bunkercore: syncs a player's component values to the client, which caches them by name.
package org.com.bunkercore.talent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentType;
import org.com.bunkercore.capability.BunkerCoreCapabilityProvider;
import org.com.bunkercore.capability.EconomyComponent;
import org.com.bunkercore.capability.IBunkercoreData;

public class TalentCostHandler {
    private static final Map<String, Float> CLIENT_VALUES = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static void sendSync(ServerPlayer player) {
        IBunkercoreData data = player.getData((AttachmentType<IBunkercoreData>) BunkerCoreCapabilityProvider.PLAYER_VALUE.get());
        Map<String, Float> values = new HashMap<>();
        if (data.getCapability().getComponent("money") instanceof EconomyComponent economy)
            values.put("money", economy.getMoneyValue());
        // the values reach the client's cache on its next tick, as a packet would
        Minecraft.getInstance().execute(() -> CLIENT_VALUES.putAll(values));
    }

    public static float getClientValue(String name) {
        return CLIENT_VALUES.getOrDefault(name, 0f);
    }
}
