// Host driver, not part of the game: a singleplayer game (integrated server + client) joined by one op player.
package net.minecraft.client.main;

import com.mojang.brigadier.suggestion.Suggestion;

import host.GameHandle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.LoaderHooks;
import net.minecraft.server.MinecraftServer;

public final class Game implements GameHandle {
    private static final String PLAYER_NAME = "Dev";

    private final Path gameDirectory;
    private final LoaderHooks hooks;
    private final Minecraft client;
    private MinecraftServer server;

    public Game(Path gameDirectory, LoaderHooks hooks) {
        this.gameDirectory = gameDirectory;
        this.hooks = hooks;
        this.client = new Minecraft(gameDirectory.toFile(), hooks);
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(gameDirectory, hooks);
        Connection connection = new Connection(hooks);
        client.connect(connection);
        server.placeNewPlayer(connection, PLAYER_NAME);
    }

    @Override
    public synchronized List<String> run(String line) {
        List<String> replies = new ArrayList<>();
        CommandSourceStack source = server.overworld().players().get(0).createCommandSourceStack(message -> replies.add(message.getString()));
        if (line.startsWith("?")) {
            String command = line.substring(1).startsWith("/") ? line.substring(2) : line.substring(1);
            var dispatcher = server.getCommands().getDispatcher();
            dispatcher.getCompletionSuggestions(dispatcher.parse(command, source)).join().getList().stream()
                    .map(Suggestion::getText)
                    .forEach(replies::add);
        } else if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(source, line);
        } else if (!line.isBlank()) {
            replies.add("<" + PLAYER_NAME + "> " + line);
        }
        return replies;
    }

    @Override
    public synchronized void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            client.tick();
        }
    }

    @Override
    public synchronized void restart() {
        stop();
        client.disconnect();
        client.tick();
        startServer();
    }

    @Override
    public synchronized void stop() {
        server.stop();
    }
}
