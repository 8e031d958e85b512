/*
 * Immutable pair of a numeric entity id and the UUID of the same entity.
 */
package io.github.miderio.core.network;

import java.util.UUID;

public record ActionInfoRequestPayload(int entityId, UUID entityUuid) {
}
