// Platzhalter (stand-in) für Forge: die Seite, auf der der Code läuft.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
