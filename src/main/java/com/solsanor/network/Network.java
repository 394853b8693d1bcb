/*
 * Registers the mod's three payload types for sending from server to client, each with its stream
 * codec and client handler. register must be called with the mod event bus so the registration
 * listener fires. The two send helpers deliver a payload to one player or to every connected
 * player.
 */
package com.solsanor.network;

import com.solsanor.network.packer.s2c.ClientboundEarthquakePacket;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.network.packer.s2c.UpdataBiomePaket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's payloads, all server to client.
 */
public class Network {
    /**
     * Version string passed to the payload registrar for this channel.
     */
    private static final String VERSION = "1";

    public static void register(IEventBus modEventBus) {
        // Only adds the listener; the payloads are registered later, when the event fires.
        modEventBus.addListener(Network::onRegisterPayloads);
    }

    /**
     * Each payload is bound to its type, the codec that writes and reads it, and the handler run
     * on the receiving client.
     */
    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(ClientboundEarthquakePacket.TYPE, ClientboundEarthquakePacket.STREAM_CODEC, ClientboundEarthquakePacket::handle);
        registrar.playToClient(SyncValueDataPacker.TYPE, SyncValueDataPacker.STREAM_CODEC, SyncValueDataPacker::handle);
        registrar.playToClient(UpdataBiomePaket.TYPE, UpdataBiomePaket.STREAM_CODEC, UpdataBiomePaket::handle);
    }

    /**
     * The payload must be one of the types registered above.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Goes to every player connected to the server.
     */
    public static void sendToAllClient(CustomPacketPayload payload) {
        PacketDistributor.sendToAllPlayers(payload);
    }
}
