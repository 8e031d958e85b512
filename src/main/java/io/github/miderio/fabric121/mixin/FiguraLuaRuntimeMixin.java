/*
 * Hooks setUser on the Figura Lua runtime. When the user is a class_1309 that is not a class_1657,
 * the script global "player" becomes an EntityCompatPlayerAPI that wraps that user. The hook runs
 * after setUser's own code, so any other user keeps whatever setUser assigned.
 */
package io.github.miderio.fabric121.mixin;

import io.github.miderio.fabric121.client.EntityCompatPlayerAPI;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.figuramc.figura.lua.FiguraLuaRuntime;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FiguraLuaRuntime.class, remap = false)
public abstract class FiguraLuaRuntimeMixin {
    /**
     * These shadowed methods have no body here. Mixin binds calls to them to the runtime's own
     * methods.
     */
    @Shadow
    public abstract void setGlobal(String name, Object value);

    @Shadow
    public abstract void registerClass(Class<?> clazz);

    // Non-player living entities get an entity-backed stand-in for the "player" global
    @Inject(method = "setUser", at = @At("TAIL"))
    private void miderio$replacePlayerForEntities(class_1297 user, CallbackInfo ci) {
        if (user instanceof class_1309 living && !(user instanceof class_1657)) {
            // The wrapper class is registered before an instance of it is bound to the global.
            registerClass(EntityCompatPlayerAPI.class);
            setGlobal("player", new EntityCompatPlayerAPI(living));
        }
    }
}
