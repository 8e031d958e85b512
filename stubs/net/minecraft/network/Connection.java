// Stand-in for Minecraft's Connection: a loopback connection between the integrated server and the client.
// Game packets are queued as work for the other side; mod packets cross as bytes to the loader's hooks.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.LoaderHooks;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    private final Queue<Runnable> toClient = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> toServer = new ConcurrentLinkedQueue<>();
    private final LoaderHooks hooks;
    public ServerGamePacketListenerImpl serverListener;

    public Connection(LoaderHooks hooks) {
        this.hooks = hooks;
    }

    public void sendGamePacket(Runnable packet) {
        toClient.add(packet);
    }

    public void sendToClient(byte[] data) {
        byte[] copy = data.clone();
        toClient.add(() -> hooks.receiveOnClient(copy));
    }

    public void sendToServer(byte[] data) {
        byte[] copy = data.clone();
        toServer.add(() -> hooks.receiveOnServer(serverListener.player, copy));
    }

    public void handleOnClient() {
        handle(toClient);
    }

    public void handleOnServer() {
        handle(toServer);
    }

    private static void handle(Queue<Runnable> queue) {
        List<Runnable> packets = new ArrayList<>();
        for (Runnable packet; (packet = queue.poll()) != null; ) {
            packets.add(packet);
        }
        packets.forEach(Runnable::run);
    }
}
