/*
 * Contract for the client's Figura bridge: it receives model-sync and action-run payloads, reports
 * action-wheel slot titles, and may do per-tick work, which by default does nothing.
 */
package io.github.miderio.fabric121.client;

import io.github.miderio.fabric121.Fabric121Networking;

import java.util.List;

public interface MiderioFiguraCompat {
    void onModelSync(Fabric121Networking.ModelSyncPayload payload);

    void onActionRun(Fabric121Networking.ActionRunPayload payload);

    List<String> describeActions(Fabric121Networking.ActionInfoRequestPayload payload);

    default void tick() {
    }
}
