/*
 * Carries signed JWT strings between client and server over one Forge SimpleChannel and acts on
 * them on arrival. The client sends its token with sendToServer; on the server, handle verifies it
 * against the stored public key for the sender's UUID, registers unknown players or refreshes last
 * login and IP for known ones, refuses repeated nonces, and unlocks the player when the token
 * holds a SessionUUID claim. The server replies with sendToPlayer, and the client verifies that
 * token against a key pinned from the first server token, then passes SessionUUID tokens to
 * ClientAuthHandler. The packet is registered once during common setup.
 */
package com.zenrivik.offlineauth.network;

import com.zenrivik.offlineauth.ConfigManager;
import com.zenrivik.offlineauth.client.ClientAuthHandler;
import com.zenrivik.offlineauth.common.PlayerData;
import com.zenrivik.offlineauth.common.Utils;
import com.zenrivik.offlineauth.server.NBTDatabaseManager;
import com.zenrivik.offlineauth.server.ServerAuthHandler;
import com.mojang.authlib.GameProfile;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Subscribed on the MOD bus so onCommonSetup runs during mod setup and registers the JWT packet.
 */
@Mod.EventBusSubscriber(modid = "offlineauthmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class PacketHandler {

    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both accept predicates compare against "1", so changing PROTOCOL_VERSION on only one side
     * makes client and server refuse each other.
     */
    private static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("offlineauthmod", "auth_channel"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Nonces of tokens that verified; this private map only ever receives put calls, so a nonce
     * stays refused for the life of the server process. It is touched only inside the enqueueWork
     * task.
     */
    private static final Map<String, Boolean> usedUUIDs = new HashMap<>();
    private static int packetId = 0;

    /**
     * Post-increment: the first call returns 0, so JWTPacket gets id 0; a second registerPackets
     * call would register another id.
     */
    private static int nextPacketId() {
        return packetId++;
    }

    public static void registerPackets() {
        INSTANCE.registerMessage(nextPacketId(), JWTPacket.class, JWTPacket::encode, JWTPacket::decode, JWTPacket::handle);
    }

    /**
     * Sendet das JWT vom Client an den Server.
     *
     * @param jwt Das zu sendende JWT-Objekt.
     */
    public static void sendToServer(Jwt jwt) {
        if (jwt == null) {
            System.out.println("JWT ist null.");
            return;
        }
        // A token whose valid flag is false is only logged and never sent.
        if(jwt.valid){
            JWTPacket packet = new JWTPacket(jwt.getToken());
            INSTANCE.sendToServer(packet);
        } else{
            System.out.println("JWT konnte nicht signiert werden.");
        }
    }

    /**
     * Sendet das JWT vom Server an einen spezifischen Spieler.
     *
     * @param player Der Spieler, an den das JWT gesendet werden soll.
     * @param jwt    Das zu sendende JWT-Objekt.
     */
    public static void sendToPlayer(ServerPlayer player, Jwt jwt) {
        // jwt must be non-null here; unlike sendToServer there is no null guard.
        if (jwt.valid) {
            JWTPacket packet = new JWTPacket(jwt.getToken());
            System.out.println("Sendet JWT-Paket an Spieler: " + player.m_7755_().getString());
            INSTANCE.sendTo(packet, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        } else {
            System.out.println("JWT konnte nicht signiert werden.");
        }
    }

    public static class JWTPacket {
        private final String jwt;
        /**
         * Client-side key shared by all packets: null until the first server token arrives, then
         * set from that token's own key; resetPublicKey returns to that first-token state.
         */
        private static PublicKey serverPublicKey = null;
        public JWTPacket(String jwt) {
            this.jwt = jwt;
        }

        public String getJwt() {
            return jwt;
        }

        public static void resetPublicKey() {
            serverPublicKey = null;
        }
        public static JWTPacket decode(FriendlyByteBuf buf) {
            // Must stay symmetric with encode: the wire format is one string, the raw token.
            String jwt = buf.m_130136_(32767);
            return new JWTPacket(jwt);
        }

        public static void encode(JWTPacket packet, FriendlyByteBuf buf) {
            buf.m_130070_(packet.getJwt());
        }

        public static void handle(JWTPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The body runs later through enqueueWork on the main thread; exceptions in the server
            // branch are caught inside the task.
            context.enqueueWork(() -> {
                // Serverseitige Verarbeitung des JWT
                if (context.getDirection().getReceptionSide().isServer()) {
                    ServerPlayer sender = context.getSender();
                    if (sender == null) {
                        System.out.println("Sender ist null.");
                        return;
                    }
                    try {
                        MinecraftServer server = sender.m_20194_();
                        String uuid = sender.m_20148_().toString();

                        // null for a UUID with no stored record; pubKey then becomes null, and a
                        // valid token with a null pubKey takes the registration path below.
                        PlayerData playerData = NBTDatabaseManager.getPlayerData(uuid);

                        Jwt jwt = new Jwt();
                        jwt.setToken(packet.getJwt());
                        PublicKey pubKey = playerData != null ? playerData.getPublicKey() : null;
                        // Verifiziere das JWT
                        jwt.verify(pubKey);
                        if (jwt.valid) {
                            // Verarbeite den Public Key und speichere das Aktualisierte PlayerData
                            if (pubKey == null) {
                                // Neuer Spieler
                                boolean canRegister = NBTDatabaseManager.canRegister(sender.f_8906_.f_9742_.m_129523_().toString().replaceAll(":\\d+$", "").substring(1));
                                if (!canRegister) {
                                    sender.f_8906_.m_9942_(Component.m_237113_("Authentifizierung fehlgeschlagen: IP-Adresse bereits registriert."));
                                    return;
                                }
                                PlayerData newPlayerData = new PlayerData();
                                // There is no stored key yet, so the key embedded in the token is
                                // saved; later logins verify against this encoded key.
                                newPlayerData.setPublicKey(Utils.encodePublicKey(jwt.getPubKey()));
                                newPlayerData.setActive(true);
                                newPlayerData.setPlayerName(sender.m_7755_().getString());
                                newPlayerData.setUuid(sender.m_20148_().toString());
                                String ipAddress = sender.f_8906_.f_9742_.m_129523_().toString().replaceAll(":\\d+$", "").substring(1);
                                newPlayerData.setIpAddress(ipAddress);
                                // storePlayerData already saves, but the role is set afterwards,
                                // so the saveData call below is what persists it; if server is
                                // null the role stays the constructor default "Nutzer".
                                NBTDatabaseManager.storePlayerData(newPlayerData);
                                if(server!=null){
                                    GameProfile profile = sender.m_36316_();
                                    // Operators get "SuperAdmin", others "User";
                                    // NBTDatabaseManager.processInactiveUsers skips "Superadmin"
                                    // case-insensitively, so operators are never deactivated or
                                    // deleted there.
                                    boolean isOp = server.m_6846_().m_11303_(profile);
                                    if(isOp){
                                        newPlayerData.setRole("SuperAdmin");
                                    } else {
                                        newPlayerData.setRole("User");
                                    }
                                }

                                NBTDatabaseManager.saveData();
                            } else {
                                // Nach erfolgreicher Verifizierung letzten Login und IP in die DB schreiben
                                NBTDatabaseManager.updateLastLogin(uuid);
                                // Each update call saves by itself, so this path writes the data
                                // file three times.
                                NBTDatabaseManager.updateIPAddress(uuid, sender.f_8906_.f_9742_.m_129523_().toString().replaceAll(":\\d+$", "").substring(1));
                                NBTDatabaseManager.saveData();
                            }
                        }
                        // The nonce is read even from an invalid token, and the registration or
                        // login updates above have already run; a repeated nonce is refused
                        // whether or not the token verified.
                        String nonce = jwt.getNonce();
                        // Überprüfen, ob die UUID bereits verwendet wurde (Replay-Angriff)
                        if (!usedUUIDs.containsKey(nonce)) {
                            if (jwt.valid) {
                                // Only verified nonces are recorded, so a failed attempt does not
                                // use up its nonce.
                                usedUUIDs.put(nonce, true); // Speichere die verwendete UUID
                                System.out.println("JWT verifiziert für Spieler: " + sender.m_7755_().getString());

                                handleServerSide(sender, playerData, jwt);
                            } else {
                                String ipAddress = sender.f_8906_.f_9742_.m_129523_().toString().replaceAll(":\\d+$", "").substring(1); // Remove leading '/'
                                String username = sender.m_7755_().getString();
                                // The IP is added to the block list only when the config enables
                                // it; the rejection below always happens.
                                if (ConfigManager.getConfig().isEnableIPBlocking()) {
                                    ServerAuthHandler.addBlockedIP(ipAddress, username);
                                }
                                sender.f_8906_.m_9942_(Component.m_237113_("Authentifizierung fehlgeschlagen: Ungültiger JWT."));
                            }
                        } else {
                            // UUID wurde bereits verwendet, Verbindung trennen
                            sender.f_8906_.m_9942_(Component.m_237113_("Authentifizierung fehlgeschlagen: UUID bereits verwendet."));
                            System.out.println("Replay-Angriff erkannt. UUID bereits verwendet.");
                        }
                    } catch (Exception e) {
                        // Any exception thrown in the server block ends in this generic rejection
                        // instead of escaping the queued task.
                        sender.f_8906_.m_9942_(Component.m_237113_("Authentifizierung fehlgeschlagen: Fehler bei der JWT-Verarbeitung."));
                    }
                } else {
                    // Clientseitige Verarbeitung des JWT
                    System.out.println("Empfange JWT vom Server.");

                    // Dekodiere und verifiziere das empfangene JWT
                    Jwt jwt = new Jwt();
                    jwt.setToken(packet.getJwt());
                    // On the first token serverPublicKey is null, so verify gets null and the
                    // token's own key is then pinned, whether or not this token verified; later
                    // tokens use the pinned key until resetPublicKey.
                    jwt.verify(serverPublicKey);
                    if (serverPublicKey == null) {
                        serverPublicKey = jwt.getPubKey();
                        System.out.println("Public Key vom Server empfangen und gesichert.");
                    } else {
                        System.out.println("Verwende den gesicherten Public Key für die JWT-Verifizierung.");
                    }
                    if (jwt.valid) {
                        handleClientSide(jwt);
                    }
                }
            });
            // Marked handled immediately, before the queued work has run.
            context.setPacketHandled(true);
        }

        /**
         * Serverseitige Verarbeitung nach erfolgreicher JWT-Verifizierung.
         *
         * @param player     Der verifizierte Spieler.
         * @param playerData Die Spielerdaten aus der Datenbank.
         * @param jwt        Das empfangene JWT-Objekt.
         */
        private static void handleServerSide(ServerPlayer player, PlayerData playerData, Jwt jwt) {
            // A verified token without a SessionUUID claim unlocks nothing; when present, the full
            // claims map goes to ServerAuthHandler.unlock.
            if (jwt.getClaims().containsKey("SessionUUID")) {
                ServerAuthHandler.unlock(player, jwt.getClaims());
            }
        }

        /**
         * Clientseitige Verarbeitung nach erfolgreicher JWT-Verifizierung.
         *
         * @param jwtToken Das empfangene JWT-Objekt.
         */
        private static void handleClientSide(Jwt jwtToken) {
            // Prints every claim, then forwards the whole token, not just the SessionUUID value,
            // to ClientAuthHandler.
            jwtToken.getClaims().forEach((key, value) -> System.out.println(key + ": " + value));

            if (jwtToken.getClaims().containsKey("SessionUUID")) {
                String sessionUUID = jwtToken.getClaims().get("SessionUUID");
                System.out.println("SessionUUID: " + sessionUUID);
                ClientAuthHandler.handleSessionUUID(jwtToken);
            }
        }
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        registerPackets();
    }
}
