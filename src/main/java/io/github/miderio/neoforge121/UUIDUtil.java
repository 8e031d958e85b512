/*
 * Provides a stream codec that writes and reads a UUID through the buffer's own UUID methods, used
 * by the payload codecs.
 */
package io.github.miderio.neoforge121;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    public static final StreamCodec<RegistryFriendlyByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, uuid) -> buf.writeUUID(uuid),
            RegistryFriendlyByteBuf::readUUID
    );

    private UUIDUtil() {
    }
}
