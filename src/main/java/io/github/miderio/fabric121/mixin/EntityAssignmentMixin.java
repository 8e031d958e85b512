/*
 * Gives each instance of the mixed-in class a model path string, which callers read and write
 * through AssignedModelAccess, and carries that path through the class's tag save and load. Both
 * hooks run after the original method finishes. The path is kept non-null, and "" means no path is
 * assigned.
 */
package io.github.miderio.fabric121.mixin;

import io.github.miderio.core.MiderioConstants;
import io.github.miderio.core.model.AssignedModelAccess;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityAssignmentMixin implements AssignedModelAccess {
    /**
     * Mixin adds this field to every instance. It starts as "", so an object that was never loaded
     * from a tag reports no path.
     */
    @Unique
    private String miderio$modelPath = "";

    @Override
    public String miderio$getModelPath() {
        return miderio$modelPath == null ? "" : miderio$modelPath;
    }

    @Override
    public void miderio$setModelPath(String modelPath) {
        miderio$modelPath = modelPath == null ? "" : modelPath;
    }

    @Inject(method = "saveWithoutId(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;", at = @At("TAIL"))
    private void miderio$save(class_2487 tag, CallbackInfoReturnable<class_2487> cir) {
        // A blank path, including one made only of whitespace, is not stored under the key. The
        // else branch calls a different tag method with the key instead.
        if (!miderio$getModelPath().isBlank()) {
            tag.method_10582(MiderioConstants.MODEL_PATH_KEY, miderio$getModelPath());
        } else {
            tag.method_10551(MiderioConstants.MODEL_PATH_KEY);
        }
    }

    @Inject(method = "load(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void miderio$load(class_2487 tag, CallbackInfo ci) {
        // The value read from the tag goes through the setter, so a null result is stored as "".
        miderio$setModelPath(tag.method_10558(MiderioConstants.MODEL_PATH_KEY));
    }
}
