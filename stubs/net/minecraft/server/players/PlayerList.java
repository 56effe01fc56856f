// Platzhalter (stand-in) für Minecraft: die Spieler online und die Operatoren.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public final Set<String> ops = ConcurrentHashMap.newKeySet();
    public final Map<String, ServerPlayer> players = new ConcurrentSkipListMap<>();

    // isOp
    public boolean m_11303_(GameProfile profile) {
        // Matches operators by name; Minecraft keys them by profile UUID.
        return ops.contains(profile.getName());
    }
}
