// Platzhalter (stand-in) für Forge: die logische Seite, Client oder Server.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() {
        return this == SERVER;
    }
}
