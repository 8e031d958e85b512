// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
    private final Connection connection;

    public ClientPacketListener(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Sends a mod packet's bytes to the server. */
    public void send(byte[] data) {
        connection.sendToServer(data);
    }
}
