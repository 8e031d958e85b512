/*
 * End-to-end checks of the action commands in a Fabric game with Figura. They cover left, right
 * and toggle runs of the test script's slots, the slot limit, the per-entity action report and
 * which entities get the entity-backed player global. Every test first resets the mobs with
 * summonOnly. Client effects are judged by counting lines the script prints, and those counts span
 * the log of the one game the whole class shares.
 */
package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launch;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FabricActionJobsTest extends GameTestBase {
    @BeforeAll
    static void startFabric() throws Exception {
        start("fabric", true);
    }

    @Test
    void leftAndRightRunTheSlotsFunctionsAndWaitForTheAvatar() {
        summonOnly("zombie");
        // The run is answered as done even before a model exists. Setting the model next yields
        // exactly one "wave left", so the queued run waited for the avatar.
        assertEquals(List.of("[Miderio] Executed action Slot 1 (left click)."), run("/miderio action run @e[type=zombie] 1 left"));
        run("/miderio model set @e[type=zombie] \"mobs/zombie\"");
        assertEquals(1, logCount("[lua] wave left"));
        run("/miderio action run @e[type=zombie] 1 right");
        assertEquals(1, logCount("[lua] wave right"));
        // The slot argument is capped at 8, so 9 fails while parsing and the command never runs.
        assertTrue(run("/miderio action run @e[type=zombie] 9 left").get(0).startsWith("Integer must not be more than 8, found 9"));

        summonOnly("pig");
        run("/miderio action run @e[type=pig] 1 left");
        // The pig never gets a model, so its queued run is dropped, once, within these 100 ticks.
        game.tick(100);
        assertEquals(1, logCount("Dropping pending action run"));
    }

    @Test
    void toggleRunsToggleOrUntoggleOnlyWhenTheStateChanges() {
        summonOnly("zombie");
        run("/miderio model set @e[type=zombie] \"mobs/zombie\"");
        run("/miderio action run @e[type=zombie] 2 toggle true");
        // The repeated toggle true leaves the state unchanged, so the toggle function still runs
        // only once.
        run("/miderio action run @e[type=zombie] 2 toggle true");
        assertEquals(1, logCount("[lua] glow on true"));
        // The false run goes to the onUntoggle function, which prints "glow off".
        assertEquals(List.of("[Miderio] Executed action Slot 2 (toggle=false)."), run("/miderio action run @e[type=zombie] 2 toggle false"));
        assertEquals(1, logCount("[lua] glow off"));
        // Without an untoggle function, untoggling runs the toggle function.
        run("/miderio action run @e[type=zombie] 3 toggle true");
        run("/miderio action run @e[type=zombie] 3 toggle false");
        assertEquals(1, logCount("[lua] third toggled false"));
    }

    @Test
    void infoShowsTheClientsReportAndIsForgottenOnUnloadAndClear() {
        summonOnly("zombie");
        // No report exists until the client has an avatar to describe.
        assertEquals(List.of("[Miderio] Action info is not available yet. The client is still loading or syncing this avatar."),
                run("/miderio action info @e[type=zombie,limit=1]"));
        run("/miderio model set @e[type=zombie] \"mobs/zombie\"");
        // The third action has no title, so it is listed as "<unknown>".
        assertEquals(List.of("[Miderio] Actions for mobs/zombie", "Slot 1 Wave", "Slot 2 Glow", "Slot 3 <unknown>"),
                run("/miderio action info @e[type=zombie,limit=1]"));

        // The report is forgotten when the entity unloads (here, when the server stops) ...
        game.restart();
        // game.run reads the reply before any tick lets the client report again, so it sees the
        // cleared state.
        assertTrue(game.run("/miderio action info @e[type=zombie,limit=1]").get(0).contains("not available yet"));
        game.tick(5);
        // ... and when its model is cleared.
        run("/miderio model clear @e[type=zombie]");
        // Right after the clear, the report is gone.
        assertTrue(run("/miderio action info @e[type=zombie,limit=1]").get(0).contains("not available yet"));
        // After the ticks in the previous run, the client has reported the now-empty avatar.
        assertEquals(List.of("[Miderio] Available action slots", "[Miderio] No actions are currently exposed by this avatar."),
                run("/miderio action info @e[type=zombie,limit=1]"));
    }

    @Test
    void onlyNonPlayerLivingEntitiesGetTheEntityBackedPlayerGlobal() {
        summonOnly("skeleton", "boat");
        // This is a baseline, because the count runs over the whole shared log.
        long own = logCount("[lua] own player");
        run("/miderio model set @e[type=skeleton] \"mobs/zombie\"");
        // The skeleton holds a bow; the model type may be either value, so the pattern allows
        // both.
        assertEquals(1, Launch.log().stream().filter(line -> line.matches(".*\\[lua] compat player food 20 model (SLIM|DEFAULT) held minecraft:bow")).count());
        run("/miderio model set @e[type=boat] \"mobs/zombie\"");
        run("/miderio model set @s \"mobs/zombie\"");
        // The boat, not a living entity, and the player itself each print "own player", giving two
        // more lines.
        assertEquals(own + 2, logCount("[lua] own player"));
        // Clearing the player's model keeps it from carrying into later tests.
        run("/miderio model clear @s");
    }
}
