// Platzhalter (stand-in) für Minecraft: der angemeldete Benutzer des Clients.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    // getName
    public String m_92546_() {
        return name;
    }
}
