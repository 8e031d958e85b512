// Stand-in for Minecraft's EntitySelector: @s, @p, @a, @e with optional type and limit, or a player name.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** kind is 's', 'p', 'a' or 'e', or 'n' for a player name; type is null when not filtered. */
public record EntitySelector(char kind, String playerName, ResourceLocation type, int limit) {
    public List<Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : source.getLevel().getAllEntities()) {
            boolean matches = switch (kind) {
                case 's' -> entity == source.getEntity();
                case 'e' -> true;
                case 'n' -> entity instanceof ServerPlayer player && player.getScoreboardName().equals(playerName);
                default -> entity instanceof ServerPlayer;
            };
            if (matches && (type == null || type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())))) {
                found.add(entity);
            }
        }
        // @p picks the nearest player; with one level and no positions, that is the first.
        int max = kind == 'p' ? 1 : limit;
        return found.size() > max ? found.subList(0, max) : found;
    }
}
