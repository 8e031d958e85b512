// Stand-in for Fabric Loader's launcher: reads fabric.mod.json, runs the main and client entrypoints,
// and fires Fabric API's events where the stand-in game does them.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.GameHandle;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Game;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.LoaderHooks;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import com.mojang.brigadier.CommandDispatcher;

public final class Knot implements LoaderHooks {
    private Knot() {
    }

    public static GameHandle launch(Path gameDirectory) throws Exception {
        JsonObject entrypoints;
        try (InputStream in = Knot.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            entrypoints = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Each entrypoint must be a plain class-name string built with a no-argument constructor.
        // Fabric Loader also accepts object entries with an adapter, as well as method or field
        // references. A fabric.mod.json with no "main" or "client" array fails here, where Fabric
        // Loader treats it as empty.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) instantiate(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instantiate(name)).onInitializeClient();
        }
        return new Game(gameDirectory, new Knot());
    }

    private static Object instantiate(JsonElement name) throws Exception {
        return Class.forName(name.getAsString(), true, Knot.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Passes an empty CommandBuildContext and always INTEGRATED, where Fabric API passes the
        // server's real build context and environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { }, Commands.CommandSelection.INTEGRATED);
    }

    @Override
    public void entityLoad(Entity entity, ServerLevel level) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, level);
    }

    @Override
    public void entityUnload(Entity entity, ServerLevel level) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, level);
    }

    @Override
    public void startTracking(Entity entity, ServerPlayer player) {
        EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
    }

    @Override
    public void playerJoin(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), player.getServer());
    }

    @Override
    public void playerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        // The alive flag is always false. Fabric API passes true when the player is copied while
        // alive, as on returning from the End.
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, newPlayer, false);
    }

    @Override
    public void clientTick(Minecraft client) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    @Override
    public void receiveOnServer(ServerPlayer sender, byte[] data) {
        ServerPlayNetworking.receive(sender, data);
    }

    @Override
    public void receiveOnClient(byte[] data) {
        ClientPlayNetworking.receive(data);
    }
}
