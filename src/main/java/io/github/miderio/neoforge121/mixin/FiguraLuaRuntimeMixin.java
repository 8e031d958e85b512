/*
 * After Figura's runtime receives its script user, gives any non-player living entity an
 * EntityCompatPlayerAPI wrapping it as the Lua "player" global. The class is registered before the
 * global is set. Players and non-living entities keep whatever setUser itself set up.
 */
package io.github.miderio.neoforge121.mixin;

import io.github.miderio.neoforge121.client.EntityCompatPlayerAPI;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.figuramc.figura.lua.FiguraLuaRuntime;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FiguraLuaRuntime.class, remap = false)
public abstract class FiguraLuaRuntimeMixin {
    @Shadow
    public abstract void setGlobal(String key, Object object);

    @Shadow
    public abstract void registerClass(Class<?> clazz);

    // Non-player living entities get a player-compatible "player" global in their scripts.
    @Inject(method = "setUser", at = @At("TAIL"))
    private void miderio$replacePlayerForEntities(Entity user, CallbackInfo ci) {
        // This runs at TAIL, so the assignment comes after the rest of setUser.
        if (user instanceof LivingEntity livingEntity && !(user instanceof Player)) {
            registerClass(EntityCompatPlayerAPI.class);
            setGlobal("player", new EntityCompatPlayerAPI(livingEntity));
        }
    }
}
