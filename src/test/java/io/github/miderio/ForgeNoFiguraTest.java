package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ForgeNoFiguraTest extends GameTestBase {
    @BeforeAll
    static void startForge() throws Exception {
        start("forge", false);
    }

    @Test
    void modelJobsWorkWithTheBridgeDisabled() {
        assertEquals(1, logCount("Figura bridge is disabled"));
        summonOnly("pig");
        assertEquals(List.of("[Miderio] Model mobs/zombie assigned to Pig."), run("/miderio model set @e[type=pig] \"mobs/zombie\""));
        assertEquals(List.of("[Miderio] Current model: mobs/zombie"), run("/miderio model get @e[type=pig,limit=1]"));
    }
}
