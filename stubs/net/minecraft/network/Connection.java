// Platzhalter (stand-in) für Minecraft: die Netzwerkverbindung eines Clients.
package net.minecraft.network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.minecraft.client.Minecraft;

public class Connection {
    private final InetSocketAddress address;
    // Der Client am anderen Ende; null, sobald er getrennt ist.
    public Minecraft client;

    public Connection(InetSocketAddress address, Minecraft client) {
        this.address = address;
        this.client = client;
    }

    // getRemoteAddress
    public SocketAddress m_129523_() {
        return address;
    }
}
