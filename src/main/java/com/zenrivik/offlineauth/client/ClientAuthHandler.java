package com.zenrivik.offlineauth.client;

import com.zenrivik.offlineauth.network.Jwt;
import com.zenrivik.offlineauth.network.PacketHandler;

import java.security.KeyPair;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Only loaded on the client. The modid literal must match OfflineAuthMod.MODID.
 */
@Mod.EventBusSubscriber(modid = "offlineauthmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientAuthHandler {

    private static String getUsername(){
        return Minecraft.m_91087_().m_91094_().m_92546_();
    }

    // Handler für Spielerlogin (clientseitig), Schlüsselverwaltung
    @SubscribeEvent
    public static void onPlayerLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Keys are prepared at login so a pair already exists when the server's session request
        // arrives.
        String username = getUsername();
        // Schlüssel initialisieren oder laden
        KeyManager.loadOrGenerateKeys(username);
        // Public-Key-Status zurücksetzen, um erneute Anfrage zu erzwingen
        PacketHandler.JWTPacket.resetPublicKey();
        System.out.println("Client player logged in event triggered for user: " + username);
    }

    // Verarbeiten der empfangenen Session-UUID und Zurücksenden einer signierten Antwort
    public static void handleSessionUUID(Jwt jwt) {
        // Holen Sie das KeyPair aus dem KeyManager
        KeyPair keyPair = KeyManager.getKeyPair(getUsername());
        // getKeyPair already tries to load or generate, so null here means generation failed as
        // well.
        if (keyPair == null) {
            System.out.println("KeyPair not found for user: " + getUsername());
            return;
        }
        // Set before sign() so whatever sign() covers includes the username.
        jwt.setUsername(getUsername());
        jwt.sign(keyPair);

        // Senden des JWT an den Server
        PacketHandler.sendToServer(jwt);

    }
}
