/*
 * Gives every Entity a model path string, reached through AssignedModelAccess, whose getter and
 * setter turn null into an empty string. The path is stored with the entity by hooking the end of
 * saveWithoutId and load, so it survives a save and reload. Saving reads the path through the
 * getter and picks one of two tag calls by whether it is blank. Loading passes the tag's value for
 * the same key back through the setter.
 */
package io.github.miderio.forge120.mixin;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.AssignedModelAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityAssignmentMixin implements AssignedModelAccess {
    @Unique
    private String miderio$modelPath = "";

    @Override
    public String miderio$getModelPath() {
        // The setter already maps null to "", so callers such as the save hook can call isBlank
        // without their own null check.
        return miderio$modelPath == null ? "" : miderio$modelPath;
    }

    @Override
    public void miderio$setModelPath(String modelPath) {
        this.miderio$modelPath = modelPath == null ? "" : modelPath;
    }

    /**
     * Injecting at TAIL runs after the entity's own data has been written into the tag, so this
     * key is handled last.
     */
    @Inject(method = "saveWithoutId(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("TAIL"))
    private void miderio$save(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // Only a non-blank path is written under miderio_model_path.
        if (!miderio$getModelPath().isBlank()) {
            tag.m_128359_(MiderioConstants.MODEL_PATH_KEY, miderio$getModelPath());
        } else {
            // A path of "" or only whitespace such as "  " is blank and takes this branch instead
            // of being written.
            tag.m_128473_(MiderioConstants.MODEL_PATH_KEY);
        }
    }

    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void miderio$load(CompoundTag tag, CallbackInfo ci) {
        // Runs at TAIL of load, and a null result from the tag read is stored as "" by the setter.
        miderio$setModelPath(tag.m_128461_(MiderioConstants.MODEL_PATH_KEY));
    }
}
