/*
 * Declares the four custom payloads with their stream codecs and connects them to Fabric
 * networking. Three go from server to client (model sync, action run, info request), and one,
 * action info, goes from client to server. Server receivers pass info replies to
 * Fabric121Platform's cache. Client receivers pass every packet to Fabric121FiguraBridge. Each
 * record's TYPE holds the identifier it is registered and sent under.
 */
package io.github.miderio.fabric121;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class Fabric121Networking {
    private Fabric121Networking() {
    }

    public static void registerPayloadTypes() {
        PayloadTypeRegistry.playS2C().register(ModelSyncPayload.TYPE, ModelSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ActionRunPayload.TYPE, ActionRunPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ActionInfoRequestPayload.TYPE, ActionInfoRequestPayload.CODEC);
        // Action info is the only client-to-server payload: it is the reply to an info request.
        PayloadTypeRegistry.playC2S().register(ActionInfoPayload.TYPE, ActionInfoPayload.CODEC);
    }

    public static void registerServerReceivers() {
        // The reply is handled on the server thread through execute, so cache writes happen there
        // and not on the network thread.
        ServerPlayNetworking.registerGlobalReceiver(ActionInfoPayload.TYPE, (payload, context) ->
                context.server().execute(() -> Fabric121Platform.storeActionInfo(
                        new ActionInfoSnapshot(payload.entityUuid(), payload.entityType(), payload.modelPath(), payload.slots()))));
    }

    public static void registerClientReceivers() {
        // Each handler is deferred to the client thread, where the bridge reads the client world.
        ClientPlayNetworking.registerGlobalReceiver(ModelSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> Fabric121FiguraBridge.onModelSync(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ActionRunPayload.TYPE, (payload, context) ->
                context.client().execute(() -> Fabric121FiguraBridge.onActionRun(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ActionInfoRequestPayload.TYPE, (payload, context) ->
                context.client().execute(() -> Fabric121FiguraBridge.onActionInfoRequest(payload)));
    }

    public static void sendActionInfo(ActionInfoPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    /**
     * Builds an identifier in the mod's namespace; for example, "model_sync" becomes
     * MOD_ID:model_sync.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655(MiderioConstants.MOD_ID, path);
    }

    public record ModelSyncPayload(int entityId, String modelPath) implements class_8710 {
        public static final class_8710.class_9154<ModelSyncPayload> TYPE = new class_8710.class_9154<>(id("model_sync"));
        /**
         * Writes the id with the int codec and then the path as a string; decoding reads them back
         * in the same order and passes them to the constructor.
         */
        public static final class_9139<class_9129, ModelSyncPayload> CODEC = class_9139.method_56435(
                class_9135.field_48550, ModelSyncPayload::entityId,
                class_9135.field_48554, ModelSyncPayload::modelPath,
                ModelSyncPayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            // Links the record to its registered TYPE so the matching codec is used for it.
            return TYPE;
        }
    }

    public record ActionRunPayload(int entityId, int slot, ActionInvocationType actionType, boolean hasToggleValue, boolean toggleValue) implements class_8710 {
        public static final class_8710.class_9154<ActionRunPayload> TYPE = new class_8710.class_9154<>(id("action_run"));
        /**
         * The enum travels as its name string. Decoding calls valueOf, so a name the receiver
         * doesn't know throws IllegalArgumentException. The two booleans keep "no toggle" apart
         * from "toggle false".
         */
        public static final class_9139<class_9129, ActionRunPayload> CODEC = class_9139.method_56906(
                class_9135.field_48550, ActionRunPayload::entityId,
                class_9135.field_48550, ActionRunPayload::slot,
                class_9135.field_48554, actionPayload -> actionPayload.actionType().name(),
                class_9135.field_48547, ActionRunPayload::hasToggleValue,
                class_9135.field_48547, ActionRunPayload::toggleValue,
                (entityId, slot, typeName, hasToggleValue, toggleValue) -> new ActionRunPayload(entityId, slot, ActionInvocationType.valueOf(typeName), hasToggleValue, toggleValue)
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record ActionInfoRequestPayload(int entityId, UUID entityUuid) implements class_8710 {
        public static final class_8710.class_9154<ActionInfoRequestPayload> TYPE = new class_8710.class_9154<>(id("action_info_request"));
        /**
         * The UUID goes through the mod's own UUIDUtil codec, after the int id.
         */
        public static final class_9139<class_9129, ActionInfoRequestPayload> CODEC = class_9139.method_56435(
                class_9135.field_48550, ActionInfoRequestPayload::entityId,
                UUIDUtil.STREAM_CODEC, ActionInfoRequestPayload::entityUuid,
                ActionInfoRequestPayload::new
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    public record ActionInfoPayload(UUID entityUuid, String entityType, String modelPath, List<String> slots) implements class_8710 {
        public static final class_8710.class_9154<ActionInfoPayload> TYPE = new class_8710.class_9154<>(id("action_info"));
        /**
         * The codec is hand-written because the slot list has a variable length: UUID, type, path,
         * count, then that many strings.
         */
        public static final class_9139<class_9129, ActionInfoPayload> CODEC = class_9139.method_56437(ActionInfoPayload::encode, ActionInfoPayload::decode);

        /**
         * The field order here must match decode exactly. An empty list writes only a zero count.
         */
        private static void encode(class_9129 buf, ActionInfoPayload payload) {
            UUIDUtil.STREAM_CODEC.encode(buf, payload.entityUuid);
            class_9135.field_48554.encode(buf, payload.entityType);
            class_9135.field_48554.encode(buf, payload.modelPath);
            class_9135.field_48550.encode(buf, payload.slots.size());
            for (String slot : payload.slots) {
                class_9135.field_48554.encode(buf, slot);
            }
        }

        private static ActionInfoPayload decode(class_9129 buf) {
            UUID uuid = UUIDUtil.STREAM_CODEC.decode(buf);
            String entityType = class_9135.field_48554.decode(buf);
            String modelPath = class_9135.field_48554.decode(buf);
            int size = class_9135.field_48550.decode(buf);
            // A negative count, or one larger than the bytes left, is rejected before anything is
            // allocated. Each string needs at least one byte for its length prefix, so a real
            // count never exceeds the remaining bytes. Example: a count of 5 with 3 bytes left
            // throws.
            if (size < 0 || size > buf.readableBytes()) {
                throw new IllegalArgumentException("Invalid slot count: " + size);
            }
            List<String> slots = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                slots.add(class_9135.field_48554.decode(buf));
            }
            return new ActionInfoPayload(uuid, entityType, modelPath, slots);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
