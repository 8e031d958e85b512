package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameHandle;
import host.Launch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Starts the stand-in game with one loader in a fresh game directory holding the test avatar
 * "mobs/zombie", and drives it as the console does.
 */
abstract class GameTestBase {
    static final String SCRIPT = String.join("\n",
            "local page = action_wheel:newPage()",
            "action_wheel:setPage(page)",
            "page:newAction():title('Wave'):onLeftClick(function() print('wave left') end):onRightClick(function() print('wave right') end)",
            "page:newAction():title('Glow'):onToggle(function(state, action) print('glow on ' .. tostring(state)) end):onUntoggle(function() print('glow off') end)",
            "page:newAction():onToggle(function(state) print('third toggled ' .. tostring(state)) end)",
            "if player.getFood then",
            "  print('compat player food ' .. player:getFood() .. ' model ' .. player:getModelType() .. ' held ' .. player:getHeldItem(false):getID())",
            "else print('own player') end");

    static GameHandle game;
    static Path gameDirectory;

    static void start(String loader, boolean figura) throws Exception {
        gameDirectory = Files.createTempDirectory("miderio-" + loader);
        writeAvatar(gameDirectory.resolve("models/mobs/zombie"), SCRIPT);
        game = Launch.start(loader, gameDirectory, figura);
        game.tick(2);
    }

    static void writeAvatar(Path folder, String script) throws IOException {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("avatar.json"), "{\"name\": \"test\"}");
        Files.writeString(folder.resolve("script.lua"), script);
    }

    /** Runs a console line, then lets the packets and the queued work through. */
    static List<String> run(String line) {
        List<String> replies = game.run(line);
        game.tick(5);
        return replies;
    }

    /** Kills every mob and summons the given ones, so each test starts from its own entities. */
    static void summonOnly(String... types) {
        for (String type : new String[] {"pig", "zombie", "skeleton", "boat"}) {
            run("/kill @e[type=minecraft:" + type + "]");
        }
        for (String type : types) {
            run("/summon minecraft:" + type);
        }
    }

    /**
     * Sets the path on a zombie and on the player, restarts, and checks that both are kept and
     * attached again on the client; with respawn, also that the player keeps it across /kill.
     */
    static void assertPathSurvivesRestart(boolean respawn) {
        summonOnly("zombie");
        run("/miderio model set @e[type=zombie] \"mobs/zombie\"");
        run("/miderio model set @s \"mobs/zombie\"");
        long zombie = logCount("Attached Figura avatar 'mobs/zombie' to entity Zombie");
        long player = logCount("Attached Figura avatar 'mobs/zombie' to entity Dev");
        game.restart();
        game.tick(5);
        assertEquals(List.of("[Miderio] Current model: mobs/zombie"), run("/miderio model get @e[type=zombie,limit=1]"));
        assertTrue(logCount("Attached Figura avatar 'mobs/zombie' to entity Zombie") > zombie);
        assertTrue(logCount("Attached Figura avatar 'mobs/zombie' to entity Dev") > player);
        if (respawn) {
            run("/kill @s");
            assertEquals(List.of("[Miderio] Current model: mobs/zombie"), run("/miderio model get @s"));
            assertTrue(logCount("Attached Figura avatar 'mobs/zombie' to entity Dev") > player + 1);
        }
        run("/miderio model clear @s");
    }

    /** Without Figura, the client's bridge says it is disabled and the model commands still work. */
    static void assertModelJobsWorkWithoutFigura() {
        assertEquals(1, logCount("Miderio Figura bridge is disabled because Figura is not available on this client"));
        summonOnly("pig");
        assertEquals(List.of("[Miderio] Model mobs/zombie assigned to Pig."), run("/miderio model set @e[type=pig] \"mobs/zombie\""));
        assertEquals(List.of("[Miderio] Current model: mobs/zombie"), run("/miderio model get @e[type=pig,limit=1]"));
    }

    static long logCount(String text) {
        return Launch.log().stream().filter(line -> line.contains(text)).count();
    }
}
