// Platzhalter (stand-in) für den Minecraft-Server: Weltordner und Spielerliste.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Only a world folder and player list; no levels or tick loop.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir.toPath();
    }

    // getWorldPath
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id).normalize();
    }

    // getPlayerList
    public PlayerList m_6846_() {
        return playerList;
    }
}
