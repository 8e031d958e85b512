// Stand-in for Forge's PacketDistributor: which players a packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> ((ServerLevel) entity.level()).getTrackingPlayers(entity));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    public PacketTarget with(Supplier<T> input) {
        List<ServerPlayer> targets = players.apply(input.get());
        return data -> targets.forEach(player -> player.connection.send(data));
    }

    /**
     * Takes raw bytes here, unlike Forge, whose PacketTarget sends a game Packet.
     */
    public interface PacketTarget {
        void send(byte[] data);
    }
}
