// Stand-in for Minecraft's EntityType: the few entity types of the stand-in game and how to create them.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Only five types exist here, registered under minecraft ids when the class loads.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", "Player", false, Player::new);
    public static final EntityType<LivingEntity> PIG = register("pig", "Pig", true, LivingEntity::new);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", "Zombie", true, LivingEntity::new);
    /**
     * Every create here gives the bow, including for loaded and client copies; the game adds it
     * only at spawn, not at creation.
     */
    public static final EntityType<LivingEntity> SKELETON = register("skeleton", "Skeleton", true, (type, level) -> {
        // Skeletons spawn holding a bow, as in the game.
        LivingEntity skeleton = new LivingEntity(type, level);
        skeleton.setItemInHand(false, new ItemStack("minecraft:bow", 1));
        return skeleton;
    });
    public static final EntityType<Entity> BOAT = register("boat", "Boat", true, Entity::new);

    private final String description;
    private final boolean summonable;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String description, boolean summonable, BiFunction<EntityType<T>, Level, T> factory) {
        this.description = description;
        this.summonable = summonable;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, String description, boolean summonable, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(description, summonable, factory);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), type);
        return type;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public boolean canSummon() {
        return summonable;
    }

    public String getDescription() {
        return description;
    }
}
