// Stand-in for Minecraft's LivingEntity: an entity that holds items in its two hands.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A boolean picks the hand, true for offhand; the game takes an InteractionHand.
 */
public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItemInHand(boolean offhandSlot, ItemStack stack) {
        if (offhandSlot) {
            offhand = stack;
        } else {
            mainHand = stack;
        }
    }
}
