/*
 * Defines the mod's single Forge network channel and the four message records that travel over it.
 * The server sends model syncs, action runs and action info requests to clients. Each client
 * handler moves its work onto the main thread with enqueueWork and passes it to Forge120Client.
 * The client answers with an ActionInfoPacket, whose handler stores the result in the
 * Forge120Platform cache. In each record, encode and decode must write and read the fields in the
 * same order, so changing one without the other breaks the wire format.
 */
package io.github.miderio.forge120;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.network.ActionInfoPayload;
import io.github.miderio.core.network.ActionRunPayload;
import io.github.miderio.core.network.ModelSyncPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Forge120Network {
    private static final String VERSION = "1";
    /**
     * Client and server accept a peer only when its protocol string equals VERSION; a different
     * string makes the predicates return false and the connection is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath(MiderioConstants.MOD_ID, "main"),
        () -> VERSION,
        VERSION::equals,
        VERSION::equals
    );

    /**
     * Message ids come from this counter in registration order, starting at 0, so both sides must
     * run init and register the messages in the same sequence.
     */
    private static int nextId;

    private Forge120Network() {
    }

    public static void init() {
        CHANNEL.registerMessage(nextId++, ModelSyncPacket.class, ModelSyncPacket::encode, ModelSyncPacket::decode, ModelSyncPacket::handle);
        CHANNEL.registerMessage(nextId++, ActionRunPacket.class, ActionRunPacket::encode, ActionRunPacket::decode, ActionRunPacket::handle);
        CHANNEL.registerMessage(nextId++, ActionInfoRequestPacket.class, ActionInfoRequestPacket::encode, ActionInfoRequestPacket::decode, ActionInfoRequestPacket::handle);
        CHANNEL.registerMessage(nextId++, ActionInfoPacket.class, ActionInfoPacket::encode, ActionInfoPacket::decode, ActionInfoPacket::handle);
    }

    /**
     * A null path is sent as an empty string, the same value clearModel stores for an entity with
     * no model.
     */
    public static ModelSyncPacket modelSync(int entityId, String path) {
        return new ModelSyncPacket(new ModelSyncPayload(entityId, path == null ? "" : path));
    }

    public record ModelSyncPacket(ModelSyncPayload payload) {
        static void encode(ModelSyncPacket packet, FriendlyByteBuf buf) {
            buf.m_130130_(packet.payload.entityId());
            buf.m_130070_(packet.payload.modelPath());
        }

        static ModelSyncPacket decode(FriendlyByteBuf buf) {
            return new ModelSyncPacket(new ModelSyncPayload(buf.m_130242_(), buf.m_130277_()));
        }

        static void handle(ModelSyncPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The handler runs on the network thread, so the real work is queued onto the main
            // thread; the packet is marked handled right away so Forge does not report it as
            // unhandled.
            context.enqueueWork(() -> {
                MiderioForge120.LOGGER.info("Client received model sync for entityId={}, path='{}'", packet.payload.entityId(), packet.payload.modelPath());
                Forge120Client.onModelSync(packet.payload);
            });
            context.setPacketHandled(true);
        }
    }

    public record ActionRunPacket(ActionRunPayload payload) {
        static void encode(ActionRunPacket packet, FriendlyByteBuf buf) {
            buf.m_130130_(packet.payload.entityId());
            buf.m_130130_(packet.payload.slot());
            buf.m_130068_(packet.payload.type());
            // A presence flag comes before the optional toggle value, so a null toggle costs one
            // boolean and decode knows whether a second one follows.
            buf.writeBoolean(packet.payload.hasToggleValue());
            if (packet.payload.hasToggleValue()) {
                buf.writeBoolean(packet.payload.toggleValue());
            }
        }

        static ActionRunPacket decode(FriendlyByteBuf buf) {
            int entityId = buf.m_130242_();
            int slot = buf.m_130242_();
            ActionInvocationType type = buf.m_130066_(ActionInvocationType.class);
            boolean hasValue = buf.readBoolean();
            // Short-circuit evaluation reads the second boolean only when the flag was set,
            // mirroring encode; without the flag the value is false.
            boolean value = hasValue && buf.readBoolean();
            return new ActionRunPacket(new ActionRunPayload(entityId, slot, type, hasValue, value));
        }

        static void handle(ActionRunPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> Forge120Client.onActionRun(packet.payload));
            context.setPacketHandled(true);
        }
    }

    public record ActionInfoRequestPacket(int entityId, UUID entityUuid) {
        static void encode(ActionInfoRequestPacket packet, FriendlyByteBuf buf) {
            buf.m_130130_(packet.entityId);
            buf.m_130077_(packet.entityUuid);
        }

        static ActionInfoRequestPacket decode(FriendlyByteBuf buf) {
            return new ActionInfoRequestPacket(buf.m_130242_(), buf.m_130259_());
        }

        static void handle(ActionInfoRequestPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> Forge120Client.onActionInfoRequest(packet.entityId, packet.entityUuid));
            context.setPacketHandled(true);
        }
    }

    public record ActionInfoPacket(ActionInfoPayload payload) {
        static void encode(ActionInfoPacket packet, FriendlyByteBuf buf) {
            buf.m_130077_(packet.payload.entityUuid());
            buf.m_130070_(packet.payload.entityType());
            buf.m_130070_(packet.payload.modelPath());
            // The slot count is written before the strings so decode knows how many to read.
            buf.m_130130_(packet.payload.slots().size());
            for (String slot : packet.payload.slots()) {
                buf.m_130070_(slot);
            }
        }

        static ActionInfoPacket decode(FriendlyByteBuf buf) {
            UUID uuid = buf.m_130259_();
            String entityType = buf.m_130277_();
            String modelPath = buf.m_130277_();
            int size = buf.m_130242_();
            // Initial capacity is clamped to the readable bytes and to zero. For example, a size
            // of 1000 with 40 readable bytes preallocates 40 slots, and a negative size
            // preallocates none and skips the loop.
            List<String> slots = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
            for (int i = 0; i < size; i++) {
                slots.add(buf.m_130277_());
            }
            return new ActionInfoPacket(new ActionInfoPayload(uuid, entityType, modelPath, slots));
        }

        static void handle(ActionInfoPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                // With a sender, the packet arrived on the server from a client. Otherwise it is
                // stored only while Minecraft.m_91087_().f_91074_ is non-null and dropped when
                // that is null.
                if (context.getSender() != null) {
                    Forge120Platform.storeActionInfo(new ActionInfoSnapshot(packet.payload.entityUuid(), packet.payload.entityType(), packet.payload.modelPath(), packet.payload.slots()));
                } else if (Minecraft.m_91087_().f_91074_ != null) {
                    Forge120Platform.storeActionInfo(new ActionInfoSnapshot(packet.payload.entityUuid(), packet.payload.entityType(), packet.payload.modelPath(), packet.payload.slots()));
                }
            });
            context.setPacketHandled(true);
        }
    }
}
