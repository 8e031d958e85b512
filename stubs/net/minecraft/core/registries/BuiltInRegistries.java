// Stand-in for Minecraft's BuiltInRegistries: the entity type registry.
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // The entity types register themselves as their class initializes.
        try {
            MethodHandles.lookup().ensureInitialized(EntityType.class);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private BuiltInRegistries() {
    }
}
