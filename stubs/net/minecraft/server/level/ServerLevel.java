// Stand-in for Minecraft's ServerLevel: the server's entities; every player tracks every entity in it.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.LoaderHooks;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Every player tracks every other entity at once, with none of the distance or chunk checks the
 * game makes.
 */
public class ServerLevel extends Level {
    private final LoaderHooks hooks;

    public ServerLevel(LoaderHooks hooks) {
        this.hooks = hooks;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** The players that see the entity: every player but the entity itself. */
    public List<ServerPlayer> getTrackingPlayers(Entity entity) {
        return players().stream().filter(player -> player != entity).toList();
    }

    /**
     * Returns nothing here; the game's addFreshEntity returns whether the entity was added.
     */
    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        for (ServerPlayer player : getTrackingPlayers(entity)) {
            startTracking(entity, player);
        }
        hooks.entityLoad(entity, this);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
        for (ServerPlayer player : getTrackingPlayers(entity)) {
            player.connection.connection.sendGamePacket(() -> Minecraft.getInstance().level.removeEntity(entity.getId()));
        }
        hooks.entityUnload(entity, this);
    }

    /** Sends the entity to the player's client, which makes its own copy, then tells the loader. */
    public void startTracking(Entity entity, ServerPlayer player) {
        player.connection.connection.sendGamePacket(spawnPacket(entity));
        hooks.startTracking(entity, player);
    }

    public static Runnable spawnPacket(Entity entity) {
        var type = entity.getType();
        int id = entity.getId();
        var uuid = entity.getUUID();
        ItemStack mainHand = entity instanceof LivingEntity living ? living.getMainHandItem() : ItemStack.EMPTY;
        ItemStack offhand = entity instanceof LivingEntity living ? living.getOffhandItem() : ItemStack.EMPTY;
        String name = entity instanceof Player player ? player.getScoreboardName() : null;
        return () -> {
            Minecraft client = Minecraft.getInstance();
            Entity copy = type.create(client.level);
            copy.setId(id);
            copy.setUUID(uuid);
            if (copy instanceof LivingEntity living) {
                living.setItemInHand(false, mainHand);
                living.setItemInHand(true, offhand);
            }
            if (copy instanceof Player player) {
                player.setName(name);
            }
            client.level.addEntity(copy);
        };
    }
}
