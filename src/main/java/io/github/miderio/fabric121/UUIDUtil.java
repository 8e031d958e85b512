/*
 * Stream codec that writes and reads a UUID directly on the buffer, for payloads that carry entity
 * UUIDs.
 */
package io.github.miderio.fabric121;

import java.util.UUID;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class UUIDUtil {
    public static final class_9139<class_9129, UUID> STREAM_CODEC = class_9139.method_56437(
            (class_9129 buf, UUID uuid) -> buf.method_10797(uuid),
            (class_9129 buf) -> buf.method_10790()
    );

    private UUIDUtil() {
    }
}
