/*
 * Client hooks for server-sent model syncs, action runs and action-title requests, plus an
 * optional per-tick poll.
 */
package io.github.miderio.neoforge121.client;

import io.github.miderio.neoforge121.NeoForge121Networking;

import java.util.List;

public interface MiderioFiguraCompat {
    void onModelSync(NeoForge121Networking.ModelSyncPayload payload);

    void onActionRun(NeoForge121Networking.ActionRunPayload payload);

    List<String> describeActions(NeoForge121Networking.ActionInfoRequestPayload payload);

    /**
     * Does nothing by default, so implementations without queued work need not override it.
     */
    default void tick() {
    }
}
