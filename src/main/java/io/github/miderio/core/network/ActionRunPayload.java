/*
 * Immutable value naming an entity, a slot, an invocation type and an optional toggle flag.
 */
package io.github.miderio.core.network;

import io.github.miderio.core.model.ActionInvocationType;

public record ActionRunPayload(int entityId, int slot, ActionInvocationType type, boolean hasToggleValue, boolean toggleValue) {
}
