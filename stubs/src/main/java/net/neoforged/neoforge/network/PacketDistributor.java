// Stand-in for NeoForge 21.1: sends payloads to clients. The stand-in's transport: a payload is encoded to
// bytes when sent, decoded by its own codec after the server tick, and its handler runs then on the client.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Game;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    private record Clientbound<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Clientbound<?>> CLIENTBOUND = new HashMap<>();
    private static final List<Runnable> IN_FLIGHT = new ArrayList<>();
    private static final IPayloadContext CLIENT = new IPayloadContext() {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Minecraft.getInstance().execute(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }

        @Override
        public Player player() {
            return Minecraft.getInstance().player;
        }
    };

    static {
        Game.AFTER_SERVER_TICK.add(PacketDistributor::deliver);
    }

    /** Stand-in: what PayloadRegistrar records. */
    public static <T extends CustomPacketPayload> void registerClientbound(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        CLIENTBOUND.put(type.id(), new Clientbound<>(codec, handler));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload more : payloads)
            send(player, more);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(Game.current().server.getPlayerList().getPlayers()))
            sendToPlayer(player, payload, payloads);
    }

    @SuppressWarnings("unchecked")
    private static <T> void send(ServerPlayer player, CustomPacketPayload payload) {
        Clientbound<T> channel = (Clientbound<T>) CLIENTBOUND.get(payload.type().id());
        if (channel == null)
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered to clients");
        // Only the local game's player gets anything: a payload for any other player is dropped
        // without error, where NeoForge sends it over that player's connection.
        if (Game.current() == null || Game.current().player != player)
            return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        channel.codec().encode(buf, (T) payload);
        IN_FLIGHT.add(() -> channel.handler().handle(channel.codec().decode(buf), CLIENT));
    }

    private static void deliver() {
        List<Runnable> arrived = List.copyOf(IN_FLIGHT);
        IN_FLIGHT.clear();
        arrived.forEach(Runnable::run);
    }
}
