// Stand-in for Minecraft's Level: a set of entities by id, on the server or on the client.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public abstract class Level {
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    public abstract boolean isClientSide();

    public Entity getEntity(int id) {
        return entities.get(id);
    }
}
