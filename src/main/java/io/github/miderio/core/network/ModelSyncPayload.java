/*
 * Immutable pair of a numeric entity id and the model path that goes with it.
 */
package io.github.miderio.core.network;

public record ModelSyncPayload(int entityId, String modelPath) {
}
