// Platzhalter (stand-in) für den Minecraft-Client: der eine Client der Konsole.
package net.minecraft.client;

import java.io.File;

import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;
    public final File f_91069_; // gameDirectory
    public User user;
    // Der Spieler dieses Clients; Client und Server laufen hier in einem Prozess.
    public ServerPlayer player;

    public Minecraft(File gameDirectory) {
        f_91069_ = gameDirectory;
        instance = this;
    }

    // getInstance
    public static Minecraft m_91087_() {
        return instance;
    }

    // getUser
    public User m_91094_() {
        return user;
    }
}
