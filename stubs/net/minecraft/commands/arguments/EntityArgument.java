// Stand-in for Minecraft's EntityArgument: parses an entity selector and resolves it when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(Component.literal("No entity was found"));
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.literal("No player was found"));
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(Component.literal("Only one entity is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(Component.literal("Only players may be affected by this command, but the provided selector includes entities"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR = new DynamicCommandExceptionType(value -> Component.literal("Unknown selector type '" + value + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = new DynamicCommandExceptionType(value -> Component.literal("Unknown option '" + value + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_TYPE = new DynamicCommandExceptionType(value -> Component.literal("Unknown entity type '" + value + "'"));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() {
        return new EntityArgument(true, false);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false, false);
    }

    public static EntityArgument players() {
        return new EntityArgument(false, true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getEntities(context, name).iterator().next();
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty()) {
            throw NO_ENTITIES_FOUND.create();
        }
        return entities;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findEntities(context.getSource()).stream()
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a player name is read here; Minecraft also accepts a UUID in this place.
        if (!reader.canRead() || reader.peek() != '@') {
            String name = reader.readUnquotedString();
            if (name.isEmpty()) {
                throw NO_ENTITIES_FOUND.createWithContext(reader);
            }
            return new EntitySelector('n', name, null, 1);
        }
        reader.skip();
        char kind = reader.canRead() ? reader.read() : ' ';
        // @r is rejected here as an unknown selector; Minecraft accepts it as a random player.
        if ("spae".indexOf(kind) < 0) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
        }
        ResourceLocation type = null;
        int limit = Integer.MAX_VALUE;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                String option = readUntil(reader, "=");
                // Only type and limit are known here; Minecraft also takes options such as
                // distance, name, tag and sort.
                if (!(option.equals("type") || option.equals("limit")) || !reader.canRead()) {
                    throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
                }
                reader.skip();
                if (option.equals("limit")) {
                    // No lower bound is checked here; Minecraft rejects a limit below 1 while
                    // parsing.
                    limit = reader.readInt();
                } else {
                    String value = readUntil(reader, ",]");
                    // A leading ! or a # tag, which Minecraft accepts, is parsed as part of the id
                    // here, so "!zombie" becomes minecraft:!zombie and ends in the unknown type
                    // error.
                    type = ResourceLocation.parse(value);
                    if (BuiltInRegistries.ENTITY_TYPE.get(type) == null) {
                        throw ERROR_UNKNOWN_TYPE.createWithContext(reader, value);
                    }
                }
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            reader.skip();
        }
        if (single && (kind == 'a' || kind == 'e') && limit != 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_ENTITY.createWithContext(reader);
        }
        if (playersOnly && kind == 'e' && !ResourceLocation.parse("player").equals(type)) {
            reader.setCursor(start);
            throw ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
        }
        return new EntitySelector(kind, null, type, limit);
    }

    /** Reads up to a stop character or a space, e.g. a resource location. */
    public static String readUntil(StringReader reader, String stops) {
        int start = reader.getCursor();
        while (reader.canRead() && stops.indexOf(reader.peek()) < 0 && reader.peek() != ' ') {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }
}
