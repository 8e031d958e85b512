// Stand-in for Fabric API's EntityTrackingEvents: a player starting to track an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Only START_TRACKING is here; Fabric API also has STOP_TRACKING.
 */
public final class EntityTrackingEvents {
    public static final Event<StartTracking> START_TRACKING = new Event<>(listeners -> (trackedEntity, player) ->
            listeners.forEach(listener -> listener.onStartTracking(trackedEntity, player)));

    private EntityTrackingEvents() {
    }

    public interface StartTracking {
        void onStartTracking(Entity trackedEntity, ServerPlayer player);
    }
}
