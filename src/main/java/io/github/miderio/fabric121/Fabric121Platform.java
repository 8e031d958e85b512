/*
 * Implements MiderioPlatform on the Fabric server. Model paths live on the entity itself through
 * the AssignedModelAccess interface. Action info reported by clients is kept in a static
 * concurrent map keyed by UUID. Sync, action-run and info-refresh calls each send a payload to
 * every player tracking the entity, plus the entity itself when it is a server player. Replies
 * arrive later through storeActionInfo and are read back with getActionInfo.
 */
package io.github.miderio.fabric121;

import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.core.platform.MiderioPlatform;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class Fabric121Platform implements MiderioPlatform {
    /**
     * Written on the server thread by storeActionInfo and emptied per entity by clearModel and by
     * entity unload; otherwise an entry stays until a newer reply replaces it.
     */
    private static final Map<UUID, ActionInfoSnapshot> ACTION_CACHE = new ConcurrentHashMap<>();

    @Override
    public void setModel(class_1297 entity, String modelPath) {
        ((AssignedModelAccess) entity).miderio$setModelPath(modelPath);
    }

    @Override
    public void clearModel(class_1297 entity) {
        ((AssignedModelAccess) entity).miderio$setModelPath("");
        // Cached slot info would describe a model that is gone, so it is dropped together with the
        // model.
        ACTION_CACHE.remove(entity.method_5667());
    }

    @Override
    public void syncModel(class_1297 entity) {
        Fabric121Networking.ModelSyncPayload payload = new Fabric121Networking.ModelSyncPayload(entity.method_5628(), getAssignedModel(entity));
        for (class_3222 player : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(player, payload);
        }
        // The tracking set doesn't include the entity itself, so a player is sent its own payload
        // separately.
        if (entity instanceof class_3222 serverPlayer) {
            ServerPlayNetworking.send(serverPlayer, payload);
        }
    }

    @Override
    public void requestActionRun(Collection<? extends class_1297> entities, int slot, ActionInvocationType actionType, Boolean toggleValue) {
        for (class_1297 entity : entities) {
            // A separate payload is built for each entity, since the id differs. Toggle encoding:
            // null gives (false, false), TRUE gives (true, true) and FALSE gives (true, false).
            Fabric121Networking.ActionRunPayload payload = new Fabric121Networking.ActionRunPayload(
                    entity.method_5628(),
                    slot,
                    actionType,
                    toggleValue != null,
                    toggleValue != null && toggleValue
            );
            for (class_3222 player : PlayerLookup.tracking(entity)) {
                ServerPlayNetworking.send(player, payload);
            }
            if (entity instanceof class_3222 serverPlayer) {
                ServerPlayNetworking.send(serverPlayer, payload);
            }
        }
    }

    @Override
    public Optional<ActionInfoSnapshot> getActionInfo(class_1297 entity) {
        // Empty until a tracking client has answered a refresh request. Because the refresh is
        // asynchronous, a read right after requestActionInfoRefresh may still return old data or
        // none.
        return Optional.ofNullable(ACTION_CACHE.get(entity.method_5667()));
    }

    @Override
    public void requestActionInfoRefresh(class_1297 entity) {
        Fabric121Networking.ActionInfoRequestPayload payload = new Fabric121Networking.ActionInfoRequestPayload(entity.method_5628(), entity.method_5667());
        for (class_3222 player : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(player, payload);
        }
        if (entity instanceof class_3222 serverPlayer) {
            ServerPlayNetworking.send(serverPlayer, payload);
        }
    }

    /**
     * Turns a null path into "" so callers can test it with isBlank without a null check.
     */
    public static String getAssignedModel(class_1297 entity) {
        String path = ((AssignedModelAccess) entity).miderio$getModelPath();
        return path == null ? "" : path;
    }

    public static void storeActionInfo(ActionInfoSnapshot snapshot) {
        ACTION_CACHE.put(snapshot.entityUuid(), snapshot);
    }

    public static void clearActionInfo(UUID uuid) {
        ACTION_CACHE.remove(uuid);
    }
}
