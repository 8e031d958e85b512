/*
 * End-to-end checks of the model commands in a Fabric game with Figura. They cover set, get and
 * clear replies, path sanitising, single-target selector rules, path completion, and the client's
 * attach-and-retry handling. They also check persistence across restart and respawn, and the
 * permission level. Replies are compared as the console receives them; client effects are counted
 * in the log.
 */
package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FabricModelJobsTest extends GameTestBase {
    @BeforeAll
    static void startFabric() throws Exception {
        start("fabric", true);
    }

    @Test
    void setNamesOneTargetCountsSeveralAndRejectsInvalidPaths() {
        summonOnly("pig", "pig", "zombie");
        // Several targets are reported by count; a single target is reported by its name, as in
        // the next line.
        assertEquals(List.of("[Miderio] Model mobs/zombie assigned to 2 entities."), run("/miderio model set @e[type=pig] \"mobs/zombie\""));
        // The console receives " mobs\\zombie/", the quoted-string parser makes it "
        // mobs\zombie/", and sanitising turns that into mobs/zombie.
        assertEquals(List.of("[Miderio] Model mobs/zombie assigned to Zombie."), run("/miderio model set @e[type=zombie] \" mobs\\\\zombie/\""));
        for (String invalid : new String[] {"\"\"", "\"../x\""}) {
            // Empty and parent-escaping paths both get the invalid-path reply.
            assertTrue(run("/miderio model set @e[type=zombie] " + invalid).get(0).startsWith("[Miderio] Invalid model path."));
        }
        assertEquals(List.of("[Miderio] Current model: mobs/zombie"), run("/miderio model get @e[type=zombie,limit=1]"));
    }

    @Test
    void clearRemovesTheModelAndSyncsTheEmptyPath() {
        summonOnly("pig");
        run("/miderio model set @e[type=pig] \"mobs/zombie\"");
        // Baseline count of syncs logged with an empty path.
        long clears = logCount("path=''");
        assertEquals(List.of("[Miderio] Model cleared from Pig."), run("/miderio model clear @e[type=pig]"));
        assertEquals(List.of("[Miderio] No model assigned."), run("/miderio model get @e[type=pig,limit=1]"));
        // Clearing sends exactly one sync, carrying the empty path.
        assertEquals(clears + 1, logCount("path=''"));
    }

    @Test
    void singleTargetCommandsRefuseSelectorsForManyAndEmptyResults() {
        summonOnly("pig");
        // Without limit=1 the selector could match many, so it is refused even though only one pig
        // exists.
        assertTrue(run("/miderio model get @e[type=pig]").get(0).startsWith("Only one entity is allowed"));
        // No zombie exists, so the command fails with the selector's message, which has no prefix.
        assertEquals(List.of("No entity was found"), run("/miderio model set @e[type=zombie] \"mobs/zombie\""));
    }

    @Test
    void modelPathCompletionListsAvatarFoldersWithOrWithoutQuote() throws Exception {
        // Adds a second avatar folder, slime, with an empty script.
        writeAvatar(gameDirectory.resolve("models/mobs/slime"), "");
        // A line starting with '?' returns completions here; they come back quoted and sorted.
        assertEquals(List.of("\"mobs/slime\"", "\"mobs/zombie\""), game.run("?/miderio model set @s \"mo"));
        // Matching ignores case and needs no opening quote.
        assertEquals(List.of("\"mobs/zombie\""), game.run("?/miderio model set @s MOBS/Z"));
        // No avatar folder starts with "other".
        assertEquals(List.of(), game.run("?/miderio model set @s \"other"));
    }

    @Test
    void clientAttachesTheAvatarAndDropsAMissingOneAfterRetries() {
        summonOnly("pig");
        long attached = logCount("Attached Figura avatar 'mobs/zombie' to entity Pig");
        run("/miderio model set @e[type=pig] \"mobs/zombie\"");
        assertEquals(attached + 1, logCount("Attached Figura avatar 'mobs/zombie' to entity Pig"));

        // "ghost" has no folder, so the client logs one missing message and keeps retrying; within
        // 200 ticks it drops the sync once.
        run("/miderio model set @e[type=pig] \"ghost\"");
        assertEquals(1, logCount("Miderio model is missing on client"));
        game.tick(200);
        assertEquals(1, logCount("Dropping pending model sync"));
    }

    @Test
    void pathSurvivesRestartAndRespawnAndIsSyncedAgain() {
        assertPathSurvivesRestart(true);
    }

    @Test
    void playerBelowLevelTwoCannotRunTheCommand() {
        run("/deop Dev");
        // Once Dev is below level two, the command is hidden entirely: it is unknown and offers no
        // completions.
        assertTrue(run("/miderio model get @s").get(0).startsWith("Unknown command"));
        assertEquals(List.of(), game.run("?/mid"));
        game.restart();
    }
}
