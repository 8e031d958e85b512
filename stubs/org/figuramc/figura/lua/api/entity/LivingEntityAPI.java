// Stand-in for Figura's LivingEntityAPI: a living entity and its held items as scripts see them.
package org.figuramc.figura.lua.api.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.figuramc.figura.lua.LuaWhitelist;
import org.figuramc.figura.lua.api.world.ItemStackAPI;

@LuaWhitelist
public class LivingEntityAPI<T extends LivingEntity> extends EntityAPI<T> {
    public LivingEntityAPI(T entity) {
        super(entity);
    }

    @LuaWhitelist
    public ItemStackAPI getHeldItem(boolean offhand) {
        return ItemStackAPI.verify(offhand ? entity.getOffhandItem() : entity.getMainHandItem());
    }

    /** Slot 1 is the main hand, 2 the offhand; the stand-in entity has no other equipment. */
    @LuaWhitelist
    public ItemStackAPI getItem(int index) {
        return ItemStackAPI.verify(index == 1 ? entity.getMainHandItem() : index == 2 ? entity.getOffhandItem() : ItemStack.EMPTY);
    }
}
