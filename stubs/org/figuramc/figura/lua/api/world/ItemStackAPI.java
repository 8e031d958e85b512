// Stand-in for Figura's ItemStackAPI: an item stack as scripts see it.
package org.figuramc.figura.lua.api.world;

import net.minecraft.world.item.ItemStack;

import org.figuramc.figura.lua.LuaWhitelist;

/**
 * Wraps stacks as given, exposing only id and count.
 */
@LuaWhitelist
public class ItemStackAPI {
    private final ItemStack stack;

    private ItemStackAPI(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemStackAPI verify(ItemStack stack) {
        return new ItemStackAPI(stack);
    }

    @LuaWhitelist
    public String getID() {
        return stack.getItemId();
    }

    @LuaWhitelist
    public int getCount() {
        return stack.getCount();
    }
}
