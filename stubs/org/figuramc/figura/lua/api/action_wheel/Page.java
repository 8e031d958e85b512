// Stand-in for Figura's action wheel Page: up to 8 actions in slots 1..8.
package org.figuramc.figura.lua.api.action_wheel;

import org.figuramc.figura.lua.LuaWhitelist;
import org.luaj.vm2.LuaError;

@LuaWhitelist
public class Page {
    private final Action[] actions = new Action[8];

    /** Adds an action in the first free slot. */
    @LuaWhitelist
    public Action newAction() {
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == null) {
                return actions[i] = new Action();
            }
        }
        throw new LuaError("page is full");
    }

    @LuaWhitelist
    public Action getAction(int slot) {
        return slot < 1 || slot > actions.length ? null : actions[slot - 1];
    }
}
