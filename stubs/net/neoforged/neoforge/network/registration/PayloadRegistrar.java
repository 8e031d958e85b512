// Stand-in for NeoForge's PayloadRegistrar: the direction, codec and handler of each play payload type.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps each play payload's direction, codec and handler in one static map by type id.
 * playToClient and playToServer fill that map, and the host's encode and receive read it.
 * Registering an id twice throws, and so does encoding or receiving a payload in the direction it
 * was not registered for.
 */
public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, new Registration<>(true, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return register(type, new Registration<>(false, codec, handler));
    }

    private PayloadRegistrar register(CustomPacketPayload.Type<?> type, Registration<?> registration) {
        if (PAYLOADS.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException(type.id() + " is already registered");
        }
        return this;
    }

    /** Host: a payload as it crosses the connection: its type id, then what its codec writes. */
    public static byte[] encode(CustomPacketPayload payload, boolean toClient) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf(payload.type().id().toString());
        registration(payload.type().id(), toClient).codec().encode(buf, payload);
        return buf.toByteArray();
    }

    /** Host: decodes bytes that crossed the connection and hands the payload to its handler. */
    public static void receive(byte[] data, boolean toClient, IPayloadContext context) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data));
        Registration<CustomPacketPayload> registration = registration(ResourceLocation.parse(buf.readUtf()), toClient);
        registration.handler().handle(registration.codec().decode(buf), context);
    }

    @SuppressWarnings("unchecked")
    private static Registration<CustomPacketPayload> registration(ResourceLocation id, boolean toClient) {
        Registration<?> registration = PAYLOADS.get(id);
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalArgumentException(id + " is not registered for this direction");
        }
        return (Registration<CustomPacketPayload>) registration;
    }

    private record Registration<T extends CustomPacketPayload>(boolean toClient, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
