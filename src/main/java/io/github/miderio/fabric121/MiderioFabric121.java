/*
 * Common entry point that registers payload types, the server receiver and the commands, then
 * keeps clients' view of assigned models current through entity and player events. Models are
 * pushed when an entity loads, when a player starts tracking an entity, and to a joining player
 * for every entity in that player's level. Cached action info is dropped when an entity unloads,
 * and the model path is carried over when a player object is copied.
 */
package io.github.miderio.fabric121;

import com.mojang.logging.LogUtils;

import io.github.miderio.core.command.MiderioCommands;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;

public final class MiderioFabric121 implements ModInitializer {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A single shared platform instance, handed to the commands.
     */
    public static final Fabric121Platform PLATFORM = new Fabric121Platform();

    @Override
    public void onInitialize() {
        LOGGER.info("Miderio initializing for Fabric 1.21.1");
        // Payload types are registered before the receiver that uses them.
        Fabric121Networking.registerPayloadTypes();
        Fabric121Networking.registerServerReceivers();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LOGGER.info("Registering Miderio commands");
            MiderioCommands.register(dispatcher, PLATFORM);
        });

        ServerEntityEvents.ENTITY_LOAD.register(this::onEntityLoad);
        // Unloading only forgets the cached action info for that UUID.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) ->
                Fabric121Platform.clearActionInfo(entity.method_5667()));
        EntityTrackingEvents.START_TRACKING.register(this::onStartTracking);
        ServerPlayerEvents.COPY_FROM.register(this::onCopyFrom);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                syncLoadedEntities(handler.field_14140));
    }

    private void onEntityLoad(class_1297 entity, class_3218 level) {
        String path = Fabric121Platform.getAssignedModel(entity);
        // Entities without a model send nothing, so no empty sync packet goes out for each load.
        if (path.isBlank()) return;
        PLATFORM.syncModel(entity);
    }

    private void onStartTracking(class_1297 trackedEntity, class_3222 player) {
        String path = Fabric121Platform.getAssignedModel(trackedEntity);
        if (!path.isBlank()) {
            // Only the newly tracking player gets the packet; players already tracking the entity
            // got it earlier.
            ServerPlayNetworking.send(player, new Fabric121Networking.ModelSyncPayload(trackedEntity.method_5628(), path));
        }
    }

    /**
     * Copies the path whether or not the old player was alive; no packet is sent from here.
     */
    private void onCopyFrom(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        String path = Fabric121Platform.getAssignedModel(oldPlayer);
        if (!path.isBlank()) {
            PLATFORM.setModel(newPlayer, path);
        }
    }

    private void syncLoadedEntities(class_3222 player) {
        // Scans every entity the player's level returns, not only nearby ones, and sends one
        // packet for each entity that has a model.
        for (class_1297 entity : player.method_51469().method_27909()) {
            String path = Fabric121Platform.getAssignedModel(entity);
            if (!path.isBlank()) {
                ServerPlayNetworking.send(player, new Fabric121Networking.ModelSyncPayload(entity.method_5628(), path));
            }
        }
    }
}
