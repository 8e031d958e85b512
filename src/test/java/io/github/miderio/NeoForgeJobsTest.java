/*
 * Codec and end-to-end checks for the NeoForge loader. Each payload must round-trip to an equal
 * value with no bytes left. In a game with Figura, a model set attaches the avatar and actions run
 * and report their titles. The report is forgotten on restart, the path survives restart and
 * respawn, and a skeleton's script gets the compat player.
 */
package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launch;

import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.neoforge121.NeoForge121Networking.ActionInfoPayload;
import io.github.miderio.neoforge121.NeoForge121Networking.ActionInfoRequestPayload;
import io.github.miderio.neoforge121.NeoForge121Networking.ActionRunPayload;
import io.github.miderio.neoforge121.NeoForge121Networking.ModelSyncPayload;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NeoForgeJobsTest extends GameTestBase {
    @BeforeAll
    static void startNeoForge() throws Exception {
        start("neoforge", true);
    }

    private static <T> void assertRoundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        // Compares the values first, so a value mismatch is reported before any leftover bytes.
        assertEquals(value, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void payloadsSurviveTheirOwnCodecs() {
        UUID uuid = UUID.randomUUID();
        assertRoundTrip(ModelSyncPayload.CODEC, new ModelSyncPayload(300, "mobs/zombie"));
        // Unlike the Fabric check, the last flag is false here, so a mixed pair of flags is
        // covered.
        assertRoundTrip(ActionRunPayload.CODEC, new ActionRunPayload(7, 8, ActionInvocationType.TOGGLE, true, false));
        assertRoundTrip(ActionInfoRequestPayload.CODEC, new ActionInfoRequestPayload(-1, uuid));
        // An empty title and a "<unknown>" title must survive decoding.
        assertRoundTrip(ActionInfoPayload.CODEC, new ActionInfoPayload(uuid, "minecraft:pig", "mobs/zombie", List.of("Wave", "", "<unknown>")));
    }

    @Test
    void modelSetReachesTheClientAndAttachesTheAvatar() {
        summonOnly("pig");
        long attached = logCount("Attached Figura avatar 'mobs/zombie' to entity Pig");
        assertEquals(List.of("[Miderio] Model mobs/zombie assigned to Pig."), run("/miderio model set @e[type=pig] \"mobs/zombie\""));
        assertEquals(attached + 1, logCount("Attached Figura avatar 'mobs/zombie' to entity Pig"));
    }

    @Test
    void pathSurvivesRestartAndCloneAndIsSyncedAgain() {
        // With true, the player's path is also checked after /kill respawns it.
        assertPathSurvivesRestart(true);
    }

    @Test
    void actionsRunAndTheClientReportsTheirTitles() {
        summonOnly("zombie");
        run("/miderio model set @e[type=zombie] \"mobs/zombie\"");
        // Baseline, since the log is shared with the class's other tests.
        long left = logCount("[lua] wave left");
        run("/miderio action run @e[type=zombie] 1 left");
        assertEquals(left + 1, logCount("[lua] wave left"));
        run("/miderio action run @e[type=zombie] 2 toggle true");
        run("/miderio action run @e[type=zombie] 2 toggle false");
        // Exact counts hold only because no other test in this class toggles slot 2.
        assertEquals(1, logCount("[lua] glow on true"));
        assertEquals(1, logCount("[lua] glow off"));
        assertEquals(List.of("[Miderio] Actions for mobs/zombie", "Slot 1 Wave", "Slot 2 Glow", "Slot 3 <unknown>"),
                run("/miderio action info @e[type=zombie,limit=1]"));
        // The report is forgotten when the entity leaves the level (the server stops).
        game.restart();
        // game.run reads the reply before any tick, so it sees the report already forgotten.
        assertTrue(game.run("/miderio action info @e[type=zombie,limit=1]").get(0).contains("not available yet"));
        // The ticks let the client settle before the next test.
        game.tick(5);
    }

    @Test
    void aSkeletonsScriptGetsTheCompatPlayer() {
        summonOnly("skeleton");
        run("/miderio model set @e[type=skeleton] \"mobs/zombie\"");
        // anyMatch only requires the line to appear at least once.
        assertTrue(Launch.log().stream().anyMatch(line -> line.matches(".*\\[lua] compat player food 20 model \\w+ held minecraft:bow")));
    }
}
