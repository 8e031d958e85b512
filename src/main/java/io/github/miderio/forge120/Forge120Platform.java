/*
 * Implements the MiderioPlatform operations on Forge. Each entity's model path is stored through
 * the AssignedModelAccess interface, and changes are pushed to clients over Forge120Network.
 * Action runs and info refreshes are only requested here. The replies reach a static cache keyed
 * by entity UUID through storeActionInfo and are read back by getActionInfo. Clearing a model also
 * drops that entity's cached action info.
 */
package io.github.miderio.forge120;

import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.core.network.ActionRunPayload;
import io.github.miderio.core.platform.MiderioPlatform;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

public final class Forge120Platform implements MiderioPlatform {
    /**
     * Static, so every store made through storeActionInfo in the same process shares it. An entry
     * lives until clearModel removes it or a newer snapshot with the same UUID replaces it.
     */
    private static final Map<UUID, ActionInfoSnapshot> ACTION_CACHE = new ConcurrentHashMap<>();

    @Override
    public void setModel(Entity entity, String modelPath) {
        ((AssignedModelAccess) entity).miderio$setModelPath(modelPath);
        MiderioForge120.LOGGER.info("Server assigned model '{}' to entity {} ({})", modelPath, entity.m_5446_().getString(), entity.m_20148_());
    }

    @Override
    public void clearModel(Entity entity) {
        ((AssignedModelAccess) entity).miderio$setModelPath("");
        ACTION_CACHE.remove(entity.m_20148_());
        MiderioForge120.LOGGER.info("Server cleared model from entity {} ({})", entity.m_5446_().getString(), entity.m_20148_());
    }

    @Override
    public void syncModel(Entity entity) {
        String path = getAssignedModel(entity);
        MiderioForge120.LOGGER.info("Syncing model '{}' to clients for entity {} ({})", path, entity.m_5446_().getString(), entity.m_20148_());
        // TRACKING_ENTITY reaches players tracking the entity but not the entity itself, so a
        // player entity gets a second, direct send to its own client.
        Forge120Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), Forge120Network.modelSync(entity.m_19879_(), path));
        if (entity instanceof ServerPlayer player) {
            Forge120Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), Forge120Network.modelSync(entity.m_19879_(), path));
        }
    }

    @Override
    public void requestActionRun(Collection<? extends Entity> entities, int slot, ActionInvocationType type, Boolean toggleValue) {
        for (Entity entity : entities) {
            // A null toggleValue becomes flag false and value false, Boolean.TRUE becomes true and
            // true, and Boolean.FALSE becomes true and false.
            Forge120Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Forge120Network.ActionRunPacket(new ActionRunPayload(entity.m_19879_(), slot, type, toggleValue != null, toggleValue != null && toggleValue)));
            if (entity instanceof ServerPlayer player) {
                Forge120Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Forge120Network.ActionRunPacket(new ActionRunPayload(entity.m_19879_(), slot, type, toggleValue != null, toggleValue != null && toggleValue)));
            }
        }
    }

    @Override
    public Optional<ActionInfoSnapshot> getActionInfo(Entity entity) {
        // Empty until a snapshot for this UUID has been stored, for example from a client's answer
        // to requestActionInfoRefresh.
        return Optional.ofNullable(ACTION_CACHE.get(entity.m_20148_()));
    }

    @Override
    public void requestActionInfoRefresh(Entity entity) {
        Forge120Network.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new Forge120Network.ActionInfoRequestPacket(entity.m_19879_(), entity.m_20148_()));
        if (entity instanceof ServerPlayer player) {
            Forge120Network.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Forge120Network.ActionInfoRequestPacket(entity.m_19879_(), entity.m_20148_()));
        }
    }

    public static String getAssignedModel(Entity entity) {
        // Every entity passed in must implement AssignedModelAccess or the cast throws. A stored
        // null is returned as an empty string, so callers can test it with isBlank.
        String path = ((AssignedModelAccess) entity).miderio$getModelPath();
        return path == null ? "" : path;
    }

    public static void storeActionInfo(ActionInfoSnapshot snapshot) {
        ACTION_CACHE.put(snapshot.entityUuid(), snapshot);
    }
}
