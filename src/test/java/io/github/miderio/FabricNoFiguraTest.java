package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FabricNoFiguraTest extends GameTestBase {
    @BeforeAll
    static void startWithoutFigura() throws Exception {
        start("fabric", false);
    }

    @Test
    void bridgeIsDisabledAndModelCommandsStillWork() {
        assertEquals(1, logCount("Miderio Figura bridge is disabled because Figura is not available on this client"));
        summonOnly("pig");
        run("/miderio model set @e[type=pig] \"mobs/zombie\"");
        assertEquals(List.of("[Miderio] Current model: mobs/zombie"), run("/miderio model get @e[type=pig,limit=1]"));
    }
}
