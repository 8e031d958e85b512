// Stand-in for Forge's SimpleChannel: messages by index, each with the encoder, decoder and handler its mod registered.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    private final ResourceLocation name;
    // Each message by its index and by its class
    private final Map<Object, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
        CHANNELS.put(name, this);
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        messages.put(index, message);
        messages.put(type, message);
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        target.send(encode(message));
    }

    public void sendToServer(Object message) {
        Minecraft.getInstance().getConnection().send(encode(message));
    }

    /** As it crosses the connection: the channel's name, the message's index as var-int, then its encoder's bytes. */
    @SuppressWarnings("unchecked")
    private byte[] encode(Object message) {
        Message<Object> codec = (Message<Object>) messages.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf(name.toString());
        buf.writeVarInt(codec.index());
        codec.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    /** Host: decodes a received message and hands it to its handler; the sender is null on the client. */
    @SuppressWarnings("unchecked")
    public static void receive(byte[] data, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        Message<Object> codec = (Message<Object>) CHANNELS.get(ResourceLocation.parse(buf.readUtf())).messages.get(buf.readVarInt());
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler().accept(codec.decoder().apply(buf), () -> context);
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
