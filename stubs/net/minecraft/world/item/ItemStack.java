// Stand-in for Minecraft's ItemStack: an item id and a count.
package net.minecraft.world.item;

/**
 * Empty means a count of zero or less; the game also treats air as empty.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    private final String itemId;
    private final int count;

    public ItemStack(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + itemId;
    }
}
