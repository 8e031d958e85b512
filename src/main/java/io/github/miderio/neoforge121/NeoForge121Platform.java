/*
 * Implements the shared MiderioPlatform operations for NeoForge. An entity's model path lives on
 * the entity itself and is read and written by casting it to AssignedModelAccess. Action info
 * replies from clients sit in a static map keyed by UUID. Sync, action run and info refresh
 * requests go to the players tracking the entity and, when the entity is a server player, to that
 * player as well. getActionInfo returns only what a client has already sent back, so it stays
 * empty until a refresh has completed.
 */
package io.github.miderio.neoforge121;

import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.core.platform.MiderioPlatform;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NeoForge121Platform implements MiderioPlatform {
    /**
     * Static and concurrent, so all instances share one cache and it can be read and written from
     * any thread.
     */
    private static final Map<UUID, ActionInfoSnapshot> ACTION_CACHE = new ConcurrentHashMap<>();

    @Override
    public void setModel(Entity entity, String modelPath) {
        ((AssignedModelAccess) entity).miderio$setModelPath(modelPath);
    }

    @Override
    public void clearModel(Entity entity) {
        ((AssignedModelAccess) entity).miderio$setModelPath("");
        // Clearing the model also drops cached action info, since slots described for the old
        // model no longer apply.
        ACTION_CACHE.remove(entity.getUUID());
    }

    @Override
    public void syncModel(Entity entity) {
        // Sends the current path even when it is blank, so clients also learn when a model was
        // cleared.
        PacketDistributor.sendToPlayersTrackingEntity(entity, new NeoForge121Networking.ModelSyncPayload(entity.getId(), getAssignedModel(entity)));
        if (entity instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new NeoForge121Networking.ModelSyncPayload(entity.getId(), getAssignedModel(entity)));
        }
    }

    @Override
    public void requestActionRun(Collection<? extends Entity> entities, int slot, ActionInvocationType type, Boolean toggleValue) {
        for (Entity entity : entities) {
            // A null toggleValue maps to (false, false), TRUE to (true, true) and FALSE to (true,
            // false), so the receiver can tell "no toggle" apart from "off".
            NeoForge121Networking.ActionRunPayload payload = new NeoForge121Networking.ActionRunPayload(
                    entity.getId(),
                    slot,
                    type,
                    toggleValue != null,
                    toggleValue != null && toggleValue
            );
            PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
            if (entity instanceof ServerPlayer player) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    @Override
    public Optional<ActionInfoSnapshot> getActionInfo(Entity entity) {
        return Optional.ofNullable(ACTION_CACHE.get(entity.getUUID()));
    }

    @Override
    public void requestActionInfoRefresh(Entity entity) {
        NeoForge121Networking.ActionInfoRequestPayload payload = new NeoForge121Networking.ActionInfoRequestPayload(entity.getId(), entity.getUUID());
        PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
        if (entity instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    public static String getAssignedModel(Entity entity) {
        String path = ((AssignedModelAccess) entity).miderio$getModelPath();
        // A null path is returned as empty, so callers can test it with isBlank without a null
        // check.
        return path == null ? "" : path;
    }

    public static void storeActionInfo(ActionInfoSnapshot snapshot) {
        ACTION_CACHE.put(snapshot.entityUuid(), snapshot);
    }

    public static void clearActionInfo(UUID uuid) {
        ACTION_CACHE.remove(uuid);
    }
}
