/*
 * Carries an entity's UUID, type name, model path and per-slot action titles as one value.
 */
package io.github.miderio.core.model;

import java.util.List;
import java.util.UUID;

public record ActionInfoSnapshot(UUID entityUuid, String entityType, String modelPath, List<String> slots) {
}
