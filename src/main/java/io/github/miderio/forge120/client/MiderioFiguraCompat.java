/*
 * Calls a Figura bridge must answer: incoming model and action packets, slot titles for one
 * entity, and an optional per-tick callback.
 */
package io.github.miderio.forge120.client;

import io.github.miderio.core.network.ActionRunPayload;
import io.github.miderio.core.network.ModelSyncPayload;

import java.util.List;
import java.util.UUID;

public interface MiderioFiguraCompat {

    void onModelSync(ModelSyncPayload payload);

    void onActionRun(ActionRunPayload payload);

    List<String> describeActions(int entityId, UUID entityUuid);

    default void tick() {
    }
}
