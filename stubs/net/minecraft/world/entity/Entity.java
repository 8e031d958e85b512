// Stand-in for Minecraft's Entity: id, UUID, type and level, saved through saveWithoutId and load.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * Saves only the UUID, as a string; the game writes it as an int array along with position and
 * other state.
 */
public class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public Component getDisplayName() {
        return Component.literal(type.getDescription());
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putString("UUID", uuid.toString());
        return tag;
    }

    public void load(CompoundTag tag) {
        uuid = UUID.fromString(tag.getString("UUID"));
    }
}
