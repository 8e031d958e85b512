/*
 * Defines the four custom packets exchanged between server and client and registers their codecs
 * and handlers under one protocol version. Three go from server to client (model sync, action run,
 * action info request) and are passed to NeoForge121FiguraBridge. One goes from client to server
 * (action info) and becomes an ActionInfoSnapshot cached by NeoForge121Platform. Every handler
 * defers its work with enqueueWork, so it runs on the main game thread rather than the network
 * thread. Request and reply form a round trip: the server asks about an entity, a client describes
 * that entity's actions, and the server caches the answer by UUID.
 */
package io.github.miderio.neoforge121;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForge121Networking {
    /**
     * Both sides must register the same version string for the channel to be accepted, so changing
     * it makes peers on the old value incompatible.
     */
    private static final String VERSION = "1";

    private NeoForge121Networking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(ModelSyncPayload.TYPE, ModelSyncPayload.CODEC, NeoForge121Networking::handleModelSync);
        registrar.playToClient(ActionRunPayload.TYPE, ActionRunPayload.CODEC, NeoForge121Networking::handleActionRun);
        registrar.playToClient(ActionInfoRequestPayload.TYPE, ActionInfoRequestPayload.CODEC, NeoForge121Networking::handleActionInfoRequest);
        // This is the only packet the server accepts from clients.
        registrar.playToServer(ActionInfoPayload.TYPE, ActionInfoPayload.CODEC, NeoForge121Networking::handleActionInfo);
    }

    private static void handleModelSync(ModelSyncPayload payload, IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the main thread, where level and
        // Figura state may be touched.
        context.enqueueWork(() -> NeoForge121FiguraBridge.onModelSync(payload));
    }

    private static void handleActionRun(ActionRunPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> NeoForge121FiguraBridge.onActionRun(payload));
    }

    private static void handleActionInfoRequest(ActionInfoRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> NeoForge121FiguraBridge.onActionInfoRequest(payload));
    }

    private static void handleActionInfo(ActionInfoPayload payload, IPayloadContext context) {
        // Runs on the server; the new snapshot replaces any earlier one for the same UUID.
        context.enqueueWork(() -> NeoForge121Platform.storeActionInfo(new ActionInfoSnapshot(
                payload.entityUuid(),
                payload.entityType(),
                payload.modelPath(),
                payload.slots()
        )));
    }

    /**
     * Builds ids in the mod's namespace, so "model_sync" becomes the mod id, a colon, then
     * model_sync.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MiderioConstants.MOD_ID, path);
    }

    public record ModelSyncPayload(int entityId, String modelPath) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ModelSyncPayload> TYPE = new CustomPacketPayload.Type<>(id("model_sync"));
        /**
         * Wire layout is the entity id as a VarInt, then the path as UTF-8; a blank path is sent
         * as is, which is how clients learn of a cleared model.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ModelSyncPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ModelSyncPayload::entityId,
                ByteBufCodecs.STRING_UTF8, ModelSyncPayload::modelPath,
                ModelSyncPayload::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * hasToggleValue tells an absent toggle apart from false, since the primitive toggleValue
     * cannot carry null.
     */
    public record ActionRunPayload(int entityId, int slot, ActionInvocationType actionType, boolean hasToggleValue, boolean toggleValue) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActionRunPayload> TYPE = new CustomPacketPayload.Type<>(id("action_run"));
        /**
         * The action type travels as its enum constant name and is rebuilt with valueOf, so the
         * name must match an ActionInvocationType constant on the receiving side or decoding
         * throws.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionRunPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, ActionRunPayload::entityId,
                ByteBufCodecs.VAR_INT, ActionRunPayload::slot,
                ByteBufCodecs.STRING_UTF8, payload -> payload.actionType().name(),
                ByteBufCodecs.BOOL, ActionRunPayload::hasToggleValue,
                ByteBufCodecs.BOOL, ActionRunPayload::toggleValue,
                (entityId, slot, actionType, hasToggleValue, toggleValue) -> new ActionRunPayload(entityId, slot, ActionInvocationType.valueOf(actionType), hasToggleValue, toggleValue)
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ActionInfoRequestPayload(int entityId, UUID entityUuid) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActionInfoRequestPayload> TYPE = new CustomPacketPayload.Type<>(id("action_info_request"));
        /**
         * The UUID is written before the id, so the constructor lambda swaps the decoded values
         * back into record order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionInfoRequestPayload> CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, ActionInfoRequestPayload::entityUuid,
                ByteBufCodecs.VAR_INT, ActionInfoRequestPayload::entityId,
                (entityUuid, entityId) -> new ActionInfoRequestPayload(entityId, entityUuid)
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ActionInfoPayload(UUID entityUuid, String entityType, String modelPath, List<String> slots) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ActionInfoPayload> TYPE = new CustomPacketPayload.Type<>(id("action_info"));
        /**
         * A hand-written codec is used because the slot list has variable length: it goes out as a
         * VarInt count followed by each string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionInfoPayload> CODEC = StreamCodec.of(ActionInfoPayload::encode, ActionInfoPayload::decode);

        private static void encode(RegistryFriendlyByteBuf buf, ActionInfoPayload payload) {
            UUIDUtil.STREAM_CODEC.encode(buf, payload.entityUuid);
            ByteBufCodecs.STRING_UTF8.encode(buf, payload.entityType);
            ByteBufCodecs.STRING_UTF8.encode(buf, payload.modelPath);
            ByteBufCodecs.VAR_INT.encode(buf, payload.slots.size());
            for (String slot : payload.slots) {
                ByteBufCodecs.STRING_UTF8.encode(buf, slot);
            }
        }

        private static ActionInfoPayload decode(RegistryFriendlyByteBuf buf) {
            UUID uuid = UUIDUtil.STREAM_CODEC.decode(buf);
            String entityType = ByteBufCodecs.STRING_UTF8.decode(buf);
            String modelPath = ByteBufCodecs.STRING_UTF8.decode(buf);
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            // The starting capacity is capped by the bytes left, so a large count from the wire
            // does not preallocate a huge list, and a negative count gives zero and skips the
            // loop; count 1000 with 40 bytes left starts at capacity 40.
            List<String> slots = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
            for (int i = 0; i < size; i++) {
                slots.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            }
            return new ActionInfoPayload(uuid, entityType, modelPath, slots);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
