// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each play payload type, one registry a direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the play-phase registries exist here; Fabric API also has configuration-phase ones.
 */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();

    private final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    /**
     * Returns nothing, where Fabric API's register returns the CustomPacketPayload.TypeAndCodec it
     * registered.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
    }

    /** A payload as it crosses the connection: its type id, then what its codec writes. */
    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf(payload.type().id().toString());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec(payload.type().id())).encode(buf, payload);
        return buf.toByteArray();
    }

    public CustomPacketPayload decode(byte[] data) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data));
        return (CustomPacketPayload) codec(ResourceLocation.parse(buf.readUtf())).decode(buf);
    }

    private StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(ResourceLocation id) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Packet type " + id + " is not registered");
        }
        return codec;
    }
}
