// Host interface, not part of the game: the one place where the stand-in game calls its mod loader.
// Each loader stand-in implements it with its own events and network channels.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public interface LoaderHooks {
    void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher);

    void entityLoad(Entity entity, ServerLevel level);

    void entityUnload(Entity entity, ServerLevel level);

    void startTracking(Entity entity, ServerPlayer player);

    void playerJoin(ServerPlayer player);

    void playerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer);

    void clientTick(Minecraft client);

    void receiveOnServer(ServerPlayer sender, byte[] data);

    void receiveOnClient(byte[] data);
}
