// Stand-in for Minecraft's integrated server: one level, one player, vanilla commands, and the world saved
// as each entity's saveWithoutId on stop and read back with load on the next start.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps one level and one player, writing the world as JSON to saves/world/level.json on stop and
 * reading it back on start, where the game stores NBT files; player placing and respawning, which
 * the game does in its player list, also sit here.
 */
public class MinecraftServer {
    private final Path serverDirectory;
    private final LoaderHooks hooks;
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private CompoundTag savedPlayer;

    public MinecraftServer(Path serverDirectory, LoaderHooks hooks) {
        this.serverDirectory = serverDirectory;
        this.hooks = hooks;
        this.overworld = new ServerLevel(hooks);
        hooks.registerCommands(commands.getDispatcher());
        load();
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Runs the task on the server's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int i = tasks.size(); i > 0; i--) {
            tasks.poll().run();
        }
        overworld.players().forEach(player -> player.connection.connection.handleOnServer());
    }

    public ServerPlayer placeNewPlayer(Connection connection, String name) {
        ServerPlayer player = new ServerPlayer(this, overworld, name);
        if (savedPlayer != null) {
            player.load(savedPlayer);
        }
        player.connection = new ServerGamePacketListenerImpl(connection, player);
        connection.serverListener = player.connection;
        Runnable spawn = ServerLevel.spawnPacket(player);
        connection.sendGamePacket(() -> {
            Minecraft.getInstance().level = new ClientLevel();
            spawn.run();
            Minecraft.getInstance().player = (Player) Minecraft.getInstance().level.getEntity(player.getId());
        });
        overworld.addFreshEntity(player);
        for (Entity entity : overworld.getAllEntities()) {
            if (entity != player) {
                overworld.startTracking(entity, player);
            }
        }
        hooks.playerJoin(player);
        return player;
    }

    /** A killed player comes back as a new ServerPlayer with the same UUID and connection. */
    public ServerPlayer respawn(ServerPlayer oldPlayer) {
        // The new player gets a fresh entity id, and only the permission level is carried over;
        // the game gives the respawned player the old entity id and copies more of its state.
        ServerPlayer newPlayer = new ServerPlayer(this, overworld, oldPlayer.getScoreboardName());
        newPlayer.permissionLevel = oldPlayer.permissionLevel;
        hooks.playerRespawn(oldPlayer, newPlayer);
        overworld.removeEntity(oldPlayer);
        newPlayer.connection = oldPlayer.connection;
        newPlayer.connection.player = newPlayer;
        Runnable spawn = ServerLevel.spawnPacket(newPlayer);
        newPlayer.connection.connection.sendGamePacket(() -> {
            Minecraft.getInstance().level.removeEntity(oldPlayer.getId());
            spawn.run();
            Minecraft.getInstance().player = (Player) Minecraft.getInstance().level.getEntity(newPlayer.getId());
        });
        overworld.addFreshEntity(newPlayer);
        return newPlayer;
    }

    private Path worldFile() {
        return serverDirectory.resolve("saves").resolve("world").resolve("level.json");
    }

    public void stop() {
        JsonObject world = new JsonObject();
        JsonArray entities = new JsonArray();
        for (Entity entity : overworld.getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
            JsonObject saved = toJson(entity.saveWithoutId(tag));
            if (entity instanceof ServerPlayer) {
                world.add("player", saved);
            } else {
                entities.add(saved);
            }
        }
        world.add("entities", entities);
        // Stopping unloads every entity, as the game does.
        overworld.getAllEntities().forEach(entity -> hooks.entityUnload(entity, overworld));
        try {
            Files.createDirectories(worldFile().getParent());
            Files.writeString(worldFile(), world.toString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private void load() {
        if (!Files.exists(worldFile())) {
            return;
        }
        JsonObject world;
        try {
            world = JsonParser.parseString(Files.readString(worldFile())).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        if (world.has("player")) {
            savedPlayer = fromJson(world.getAsJsonObject("player"));
        }
        for (JsonElement element : world.getAsJsonArray("entities")) {
            CompoundTag tag = fromJson(element.getAsJsonObject());
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id"))).create(overworld);
            entity.load(tag);
            overworld.addFreshEntity(entity);
        }
    }

    private static JsonObject toJson(CompoundTag tag) {
        JsonObject json = new JsonObject();
        for (String key : tag.getAllKeys()) {
            Object value = tag.get(key);
            if (value instanceof CompoundTag compound) {
                json.add(key, toJson(compound));
            } else if (value instanceof Number number) {
                json.addProperty(key, number);
            } else {
                json.addProperty(key, (String) value);
            }
        }
        return json;
    }

    private static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                tag.put(entry.getKey(), fromJson(value.getAsJsonObject()));
            } else if (value.getAsJsonPrimitive().isNumber()) {
                // Every number comes back as a long, so a tag's int or other numeric type is not
                // kept the way NBT files keep it.
                tag.putLong(entry.getKey(), value.getAsLong());
            } else {
                tag.putString(entry.getKey(), value.getAsString());
            }
        }
        return tag;
    }
}
