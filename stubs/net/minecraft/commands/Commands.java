// Stand-in for Minecraft's Commands: the server's dispatcher with the vanilla commands the host needs
// (/summon, /kill, /deop), and running a chat command line as vanilla does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Commands {
    private static final SimpleCommandExceptionType ERROR_SUMMON_FAILED = new SimpleCommandExceptionType(Component.literal("Unable to summon entity"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Here /summon takes only an entity id as one word; Minecraft's also takes a position and
        // NBT.
        dispatcher.register(literal("summon").requires(source -> source.hasPermission(2))
                .then(argument("entity", (ArgumentType<String>) reader -> EntityArgument.readUntil(reader, "")).executes(context -> {
                    String id = context.getArgument("entity", String.class);
                    // An unknown id fails here with the summon error when the command runs;
                    // Minecraft rejects it while parsing.
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id.contains(":") ? id : "minecraft:" + id));
                    if (type == null || !type.canSummon()) {
                        throw ERROR_SUMMON_FAILED.create();
                    }
                    Entity entity = type.create(context.getSource().getLevel());
                    context.getSource().getLevel().addFreshEntity(entity);
                    context.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getDisplayName().getString()), true);
                    return 1;
                })));
        dispatcher.register(literal("kill").requires(source -> source.hasPermission(2))
                .then(argument("targets", EntityArgument.entities()).executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
                    for (Entity entity : targets) {
                        if (entity instanceof ServerPlayer player) {
                            // Players respawn at once and other entities are removed outright
                            // here; Minecraft calls kill on each target, so a player sees the
                            // death screen.
                            context.getSource().getServer().respawn(player);
                        } else {
                            context.getSource().getLevel().removeEntity(entity);
                        }
                    }
                    String killed = targets.size() == 1 ? targets.iterator().next().getDisplayName().getString() : targets.size() + " entities";
                    context.getSource().sendSuccess(() -> Component.literal("Killed " + killed), true);
                    return targets.size();
                })));
        dispatcher.register(literal("deop").requires(source -> source.hasPermission(3))
                .then(argument("targets", EntityArgument.players()).executes(context -> {
                    Collection<ServerPlayer> players = EntityArgument.getPlayers(context, "targets");
                    for (ServerPlayer player : players) {
                        // Only the permission level is zeroed here, with no check; Minecraft
                        // removes the player from the operator list and fails if they were not
                        // one.
                        player.permissionLevel = 0;
                        context.getSource().sendSuccess(() -> Component.literal("Made " + player.getScoreboardName() + " no longer a server operator"), true);
                    }
                    return players.size();
                })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a "/..." line; errors are replied to the source as vanilla does. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
