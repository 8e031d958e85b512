// Stand-in for Forge's NetworkEvent: the Context a message handler gets, knowing the side and the sender.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** Runs the work on the next tick of the side that received the message. */
        public void enqueueWork(Runnable work) {
            if (sender != null) {
                sender.getServer().execute(work);
            } else {
                Minecraft.getInstance().execute(work);
            }
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
