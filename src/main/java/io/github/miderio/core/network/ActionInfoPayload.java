/*
 * Carries an entity's UUID, type, model path and slot names as one immutable value.
 */
package io.github.miderio.core.network;

import java.util.List;
import java.util.UUID;

public record ActionInfoPayload(UUID entityUuid, String entityType, String modelPath, List<String> slots) {
}
