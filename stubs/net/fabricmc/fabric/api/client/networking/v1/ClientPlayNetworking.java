// Stand-in for Fabric API's ClientPlayNetworking: sends payloads to the server and hands received ones to their receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayNetworking {
    private static final Map<ResourceLocation, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Sends through the client's current connection without first checking that there is one.
     * Fabric API instead throws IllegalStateException when the client is not in game.
     */
    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(PayloadTypeRegistry.playC2S().encode(payload));
    }

    /** Host: bytes that the server sent. */
    @SuppressWarnings("unchecked")
    public static void receive(byte[] data) {
        CustomPacketPayload payload = PayloadTypeRegistry.playS2C().decode(data);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) {
            handler.receive(payload, new Context(Minecraft.getInstance()));
        }
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Holds only the client. Fabric API's Context also offers the player and a response sender.
     */
    public record Context(Minecraft client) {
    }
}
