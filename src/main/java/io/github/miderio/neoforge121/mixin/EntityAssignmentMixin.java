/*
 * Stores a model path on every Minecraft entity through AssignedModelAccess and keeps it in the
 * entity's saved NBT. The getter and setter both turn null into an empty string, so callers never
 * receive null. Saving writes the key only for a non-blank path and removes it otherwise, and
 * loading reads it back after vanilla loading has finished.
 */
package io.github.miderio.neoforge121.mixin;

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
        return miderio$modelPath == null ? "" : miderio$modelPath;
    }

    @Override
    public void miderio$setModelPath(String modelPath) {
        this.miderio$modelPath = modelPath == null ? "" : modelPath;
    }

    @Inject(method = "saveWithoutId(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("TAIL"))
    private void miderio$save(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // A whitespace-only path counts as blank, so it is removed from the tag rather than saved.
        if (!miderio$getModelPath().isBlank()) {
            tag.putString(MiderioConstants.MODEL_PATH_KEY, miderio$getModelPath());
        } else {
            tag.remove(MiderioConstants.MODEL_PATH_KEY);
        }
    }

    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void miderio$load(CompoundTag tag, CallbackInfo ci) {
        // If the tag has no such key, getString returns an empty string, which clears any path set
        // earlier.
        miderio$setModelPath(tag.getString(MiderioConstants.MODEL_PATH_KEY));
    }
}
