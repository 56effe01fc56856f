// Platzhalter (stand-in) für Minecraft: der Spielmodus eines Spielers.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    GameType gameType = GameType.SURVIVAL;

    // getGameModeForPlayer
    public GameType m_9290_() {
        return gameType;
    }
}
