// Stand-in for Figura's AvatarManager: the avatars attached to entities, by entity UUID.
package org.figuramc.figura.avatar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class AvatarManager {
    private static final Map<UUID, Avatar> AVATARS = new HashMap<>();

    /** Builds the entity's avatar from the NBT and runs its scripts; null NBT removes it. */
    public static void loadEntityAvatar(Entity entity, CompoundTag nbt) {
        if (nbt == null) {
            AVATARS.remove(entity.getUUID());
            return;
        }
        Avatar avatar = new Avatar();
        avatar.nbt = nbt;
        AVATARS.put(entity.getUUID(), avatar);
        avatar.runScripts(entity);
    }

    public static Avatar getAvatar(Entity entity) {
        return AVATARS.get(entity.getUUID());
    }
}
