// Stand-in for Figura's FiguraLuaRuntime: an avatar's luaj globals, with print going to the game log.
package org.figuramc.figura.lua;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.figuramc.figura.FiguraMod;
import org.figuramc.figura.lua.api.action_wheel.ActionWheelAPI;
import org.figuramc.figura.lua.api.entity.EntityAPI;
import org.figuramc.figura.lua.api.entity.LivingEntityAPI;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

public class FiguraLuaRuntime {
    // Debug globals, so the instruction hook works; the debug table itself is kept from scripts.
    public final Globals globals = JsePlatform.debugGlobals();
    public final ActionWheelAPI action_wheel = new ActionWheelAPI();

    public FiguraLuaRuntime() {
        globals.set("debug", LuaValue.NIL);
        globals.STDOUT = new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                if (b == '\n') {
                    FiguraMod.LOGGER.info("[lua] {}", line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8);
        setGlobal("action_wheel", action_wheel);
    }

    public void setUser(Entity user) {
        EntityAPI<?> api = user instanceof LivingEntity living ? new LivingEntityAPI<>(living) : new EntityAPI<>(user);
        setGlobal("user", api);
        setGlobal("player", api);
    }

    public void setGlobal(String name, Object value) {
        globals.set(name, CoerceJavaToLua.coerce(value));
    }

    /** Makes the class (its static members and constructors) reachable from scripts by its simple name. */
    public void registerClass(Class<?> clazz) {
        setGlobal(clazz.getSimpleName(), clazz);
    }
}
