/*
 * When Figura's Lua runtime is bound to an entity that is living but not a player, the "player"
 * global is replaced with an EntityCompatPlayerAPI wrapping that entity. Players and non-living
 * entities keep what setUser set. remap=false leaves the target and shadowed names unmapped.
 */
package io.github.miderio.forge120.mixin;

import io.github.miderio.forge120.client.EntityCompatPlayerAPI;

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
    public abstract void setGlobal(String name, Object value);

    @Shadow
    public abstract void registerClass(Class<?> clazz);

    @Inject(method = "setUser", at = @At("TAIL"))
    private void miderio$replacePlayerForEntities(Entity user, CallbackInfo ci) {
        // The pattern match binds livingEntity, which the wrapper's constructor needs, and
        // excludes Player.
        if (user instanceof LivingEntity livingEntity && !(user instanceof Player)) {
            // This runs on every qualifying setUser call, so the class is registered again each
            // time.
            registerClass(EntityCompatPlayerAPI.class);
            // Because this runs at TAIL, it overwrites any "player" global that setUser itself
            // assigned.
            setGlobal("player", new EntityCompatPlayerAPI(livingEntity));
        }
    }
}
