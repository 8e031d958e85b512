// Stand-in for Figura's EntityAPI: an entity as scripts see it.
package org.figuramc.figura.lua.api.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

import org.figuramc.figura.lua.LuaWhitelist;

/**
 * Reports the entity's UUID, display name and type key as strings.
 */
@LuaWhitelist
public class EntityAPI<T extends Entity> {
    protected final T entity;

    public EntityAPI(T entity) {
        this.entity = entity;
    }

    @LuaWhitelist
    public String getUUID() {
        return entity.getUUID().toString();
    }

    @LuaWhitelist
    public String getName() {
        return entity.getDisplayName().getString();
    }

    @LuaWhitelist
    public String getType() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
    }
}
