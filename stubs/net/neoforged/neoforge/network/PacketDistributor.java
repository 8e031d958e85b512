// Stand-in for NeoForge's PacketDistributor: sends a payload to players or to the server, as bytes.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(PayloadRegistrar.encode(payload, true));
    }

    /** To every player that sees the entity, not the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        ((ServerLevel) entity.level()).getTrackingPlayers(entity).forEach(player -> sendToPlayer(player, payload));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(PayloadRegistrar.encode(payload, false));
    }
}
