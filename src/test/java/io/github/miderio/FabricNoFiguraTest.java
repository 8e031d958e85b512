/*
 * Starts Fabric without Figura and runs the shared check: the bridge reports itself disabled while
 * model set and get still work.
 */
package io.github.miderio;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FabricNoFiguraTest extends GameTestBase {
    @BeforeAll
    static void startWithoutFigura() throws Exception {
        start("fabric", false);
    }

    @Test
    void bridgeIsDisabledAndModelCommandsStillWork() {
        assertModelJobsWorkWithoutFigura();
    }
}
