// Stand-in for Minecraft's client: its level, its player, its connection and the work queued for its next tick.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.server.LoaderHooks;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public ClientLevel level;
    public Player player;
    private final LoaderHooks hooks;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory, LoaderHooks hooks) {
        this.gameDirectory = gameDirectory;
        this.hooks = hooks;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs the task on the client's next tick. */
    public void execute(Runnable task) {
        // Always queued, even from the client's own thread. Minecraft's client runs the task at
        // once when called on its thread with nothing pending.
        tasks.add(task);
    }

    public void connect(Connection connection) {
        this.connection = new ClientPacketListener(connection);
    }

    public void disconnect() {
        connection = null;
        level = null;
        player = null;
    }

    public void tick() {
        for (int i = tasks.size(); i > 0; i--) {
            tasks.poll().run();
        }
        if (connection != null) {
            connection.getConnection().handleOnClient();
        }
        hooks.clientTick(this);
    }
}
