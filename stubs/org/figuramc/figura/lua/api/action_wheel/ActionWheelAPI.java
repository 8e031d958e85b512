// Stand-in for Figura's ActionWheelAPI: the avatar's action wheel pages.
package org.figuramc.figura.lua.api.action_wheel;

import org.figuramc.figura.lua.LuaWhitelist;

@LuaWhitelist
public class ActionWheelAPI {
    public Page currentPage;

    @LuaWhitelist
    public Page newPage() {
        return new Page();
    }

    @LuaWhitelist
    public void setPage(Page page) {
        currentPage = page;
    }
}
