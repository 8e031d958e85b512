/*
 * Unit checks of two input rules the commands rely on. Model paths are trimmed, backslashes become
 * slashes and edge slashes are dropped, while null, blank, slash-only and parent-escaping paths
 * are rejected with IllegalArgumentException. Action types are looked up by name without regard to
 * case.
 */
package io.github.miderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.util.ModelPathUtil;

import org.junit.jupiter.api.Test;

class CoreRulesTest {
    @Test
    void sanitizeNormalisesSeparatorsAndRejectsEmptyAndParentPaths() {
        // Spaces, backslashes and the doubled trailing slash all disappear, leaving "mobs/zombie".
        assertEquals("mobs/zombie", ModelPathUtil.sanitize("  \\mobs\\zombie//  "));
        for (String invalid : new String[] {null, "", "  ", "///", "../x", "mobs/../../x"}) {
            // String.valueOf lets the null case be named in a failure message.
            assertThrows(IllegalArgumentException.class, () -> ModelPathUtil.sanitize(invalid), String.valueOf(invalid));
        }
    }

    @Test
    void actionTypeByNameIgnoresCaseAndRejectsUnknownNames() {
        assertEquals(ActionInvocationType.LEFT, ActionInvocationType.byName("left"));
        assertEquals(ActionInvocationType.TOGGLE, ActionInvocationType.byName("ToGgLe"));
        // An unknown name throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> ActionInvocationType.byName("middle"));
    }
}
