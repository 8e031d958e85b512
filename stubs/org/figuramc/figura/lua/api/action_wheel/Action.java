// Stand-in for Figura's action wheel Action: a title, click functions and a toggle state.
package org.figuramc.figura.lua.api.action_wheel;

import org.figuramc.figura.avatar.Avatar;
import org.figuramc.figura.lua.LuaWhitelist;

@LuaWhitelist
public class Action {
    private String title;
    private Object leftClick;
    private Object rightClick;
    private Object toggle;
    private Object untoggle;
    private boolean toggled;

    @LuaWhitelist
    public Action title(String title) {
        this.title = title;
        return this;
    }

    @LuaWhitelist
    public String getTitle() {
        return title;
    }

    @LuaWhitelist
    public Action onLeftClick(Object function) {
        leftClick = function;
        return this;
    }

    @LuaWhitelist
    public Action onRightClick(Object function) {
        rightClick = function;
        return this;
    }

    @LuaWhitelist
    public Action onToggle(Object function) {
        toggle = function;
        return this;
    }

    @LuaWhitelist
    public Action onUntoggle(Object function) {
        untoggle = function;
        return this;
    }

    @LuaWhitelist
    public boolean isToggled() {
        return toggled;
    }

    @LuaWhitelist
    public Action setToggled(boolean toggled) {
        this.toggled = toggled;
        return this;
    }

    /** Runs the right-click function if {@code right}, else the left-click one, with this action as argument. */
    public void execute(Avatar avatar, boolean right) {
        Object function = right ? rightClick : leftClick;
        if (function != null) {
            avatar.run(function, avatar.tick, this);
        }
    }
}
