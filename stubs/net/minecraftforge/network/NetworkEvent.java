// Platzhalter (stand-in) für Forge: der Kontext eines empfangenen Pakets.
package net.minecraftforge.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    // Die Warteschlange des Haupt-Threads; sie läuft beim nächsten Tick.
    public static final Queue<Runnable> MAIN_THREAD = new ConcurrentLinkedQueue<>();

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /**
         * Returns nothing here, unlike Forge, whose enqueueWork returns a CompletableFuture for
         * the queued work.
         */
        public void enqueueWork(Runnable work) {
            MAIN_THREAD.add(work);
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
