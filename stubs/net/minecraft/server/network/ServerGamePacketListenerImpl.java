// Platzhalter (stand-in) für Minecraft: die Spielverbindung eines Spielers auf dem Server.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;
    public final Connection f_9742_; // connection

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Connection connection) {
        this.server = server;
        this.player = player;
        this.f_9742_ = connection;
    }

    // disconnect: der Spieler geht offline
    public void m_9942_(Component reason) {
        // No disconnect packet is sent here: the stub only clears the client and removes the
        // player, while Minecraft sends the reason to the client before closing.
        player.receive("disconnected: " + reason.getString());
        f_9742_.client = null;
        server.m_6846_().players.remove(player.m_36316_().getName(), player);
    }

    // teleport
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.x = x;
        player.y = y;
        player.z = z;
        player.yRot = yRot;
        player.xRot = xRot;
        player.receive("teleported to " + x + " " + y + " " + z);
    }
}
