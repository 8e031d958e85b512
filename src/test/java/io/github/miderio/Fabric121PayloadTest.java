/*
 * Checks the Fabric payloads' stream codecs. Each payload, encoded into a fresh Netty buffer, must
 * decode to an equal value and leave no byte unread. The action-info decoder must also refuse a
 * slot count that the remaining bytes cannot hold.
 */
package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.fabric121.Fabric121Networking.ActionInfoPayload;
import io.github.miderio.fabric121.Fabric121Networking.ActionInfoRequestPayload;
import io.github.miderio.fabric121.Fabric121Networking.ActionRunPayload;
import io.github.miderio.fabric121.Fabric121Networking.ModelSyncPayload;
import io.github.miderio.fabric121.UUIDUtil;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class Fabric121PayloadTest {
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        // An unpooled heap buffer grows as it is written, so no size has to be guessed.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        // Equality alone would miss a codec that writes more than it reads, so any trailing bytes
        // fail the check here.
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    @Test
    void payloadsSurviveTheirOwnCodecs() {
        UUID uuid = UUID.randomUUID();
        ModelSyncPayload sync = new ModelSyncPayload(300, "mobs/zombie");
        assertEquals(sync, roundTrip(ModelSyncPayload.CODEC, sync));
        ActionRunPayload run = new ActionRunPayload(7, 8, ActionInvocationType.TOGGLE, true, true);
        assertEquals(run, roundTrip(ActionRunPayload.CODEC, run));
        // A negative entity id must survive the codec as well.
        ActionInfoRequestPayload request = new ActionInfoRequestPayload(-1, uuid);
        assertEquals(request, roundTrip(ActionInfoRequestPayload.CODEC, request));
        // An empty title and a "<unknown>" title must come back unchanged.
        ActionInfoPayload info = new ActionInfoPayload(uuid, "minecraft:zombie", "mobs/zombie", List.of("Wave", "", "<unknown>"));
        assertEquals(info, roundTrip(ActionInfoPayload.CODEC, info));
    }

    @Test
    void actionInfoDecoderRefusesMoreSlotsThanBytesLeft() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // Writes an action-info body by hand: UUID, entity type, an empty model path, then the
        // slot count.
        UUIDUtil.STREAM_CODEC.encode(buf, UUID.randomUUID());
        ByteBufCodecs.STRING_UTF8.encode(buf, "minecraft:pig");
        ByteBufCodecs.STRING_UTF8.encode(buf, "");
        // The count claims 1000 titles, but only one byte (a VarInt zero) follows it.
        ByteBufCodecs.VAR_INT.encode(buf, 1000);
        buf.writeVarInt(0);
        // The decoder has to refuse this with IllegalArgumentException rather than read past the
        // end.
        assertThrows(IllegalArgumentException.class, () -> ActionInfoPayload.CODEC.decode(buf));
    }
}
