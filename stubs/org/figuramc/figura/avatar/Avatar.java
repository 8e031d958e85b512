// Stand-in for Figura's Avatar: the avatar's NBT, its Lua runtime and running Lua functions in it.
package org.figuramc.figura.avatar;

import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.figuramc.figura.FiguraMod;
import org.figuramc.figura.lua.FiguraLuaRuntime;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaThread;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

public class Avatar {
    private static final LuaValue OVER_BUDGET = new TwoArgFunction() {
        @Override
        public LuaValue call(LuaValue event, LuaValue line) {
            throw new LuaError("instruction limit exceeded");
        }
    };

    public CompoundTag nbt;
    public FiguraLuaRuntime luaRuntime;
    /** Instructions a script or event may run before it is stopped. */
    public int tick = 1_000_000;

    /** Creates the runtime for the entity and runs every script, in name order. */
    void runScripts(Entity entity) {
        luaRuntime = new FiguraLuaRuntime();
        luaRuntime.setUser(entity);
        CompoundTag scripts = nbt.getCompound("scripts");
        for (String name : new TreeSet<>(scripts.getAllKeys())) {
            try {
                run(luaRuntime.globals.load(scripts.getString(name), name), tick);
            } catch (LuaError e) {
                FiguraMod.LOGGER.error("[lua] script {} does not compile: {}", name, e.getMessage());
            }
        }
    }

    /** Calls a Lua function with the arguments coerced to Lua, stopping it after {@code tick} instructions. */
    public void run(Object function, int tick, Object... args) {
        LuaValue[] values = new LuaValue[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = CoerceJavaToLua.coerce(args[i]);
        }
        LuaThread.State state = luaRuntime.globals.running.state;
        state.bytecodes = 0;
        state.hookcount = tick;
        state.hookfunc = OVER_BUDGET;
        try {
            CoerceJavaToLua.coerce(function).invoke(LuaValue.varargsOf(values));
        } catch (LuaError e) {
            // The first line: the message without the traceback
            FiguraMod.LOGGER.error("[lua] error: {}", e.getMessage().lines().findFirst().orElse(""));
        } finally {
            state.hookfunc = null;
        }
    }
}
