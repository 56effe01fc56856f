/*
 * Holds the server's authentication state in static concurrent collections keyed by player UUID.
 * onPlayerLoggedIn clears the authenticated flag, kicks blocked IPs when IP blocking is enabled,
 * saves the game mode and movement speed, and switches to adventure mode with speed 0. It then
 * sends a signed JWT carrying a fresh session UUID and schedules a timeout kick. unlock marks the
 * player authenticated, restores the saved mode and speed, and cancels the timeout.
 * PlayerActionRestrictor queries isPlayerAuthenticated, and the /oa command reads and edits the
 * blocked-IP map.
 */
package com.zenrivik.offlineauth.server;

import com.zenrivik.offlineauth.ConfigManager;
import com.zenrivik.offlineauth.network.Jwt;
import com.zenrivik.offlineauth.network.PacketHandler;

import java.security.KeyPair;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "offlineauthmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerAuthHandler {

    /**
     * Concurrent sets and maps are used because timeout tasks read this state from the scheduler
     * thread, not the server thread.
     */
    private static final Set<UUID> authenticatedPlayers = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, String> sessionMap = new ConcurrentHashMap<>();
    /**
     * One thread, so timeout tasks run one after another off the server thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static final Map<UUID, ScheduledFuture<?>> timeoutTasks = new ConcurrentHashMap<>();
    private static final Map<String, String> blockedIPs = new ConcurrentHashMap<>();

    // Blocked IPs Management
    public static Map<String, String> getBlockedIPs() {
        // Returns the live map, not a copy. Changes made through it affect isIPBlocked at once.
        return blockedIPs;
    }

    public static void addBlockedIP(String ip, String username) {
        blockedIPs.put(ip, username);
    }

    public static void removeBlockedIP(String ip) {
        blockedIPs.remove(ip);
    }

    public static boolean isIPBlocked(String ip) {
        return blockedIPs.containsKey(ip);
    }

    // Check if a player is authenticated
    public static boolean isPlayerAuthenticated(ServerPlayer player) {
        return authenticatedPlayers.contains(player.m_20148_());
    }

    /**
     * The saved values are consumed by the remove-based getters, so each login's saved state is
     * restored once. When nothing was saved, the defaults are SURVIVAL and a speed of 0.1.
     */
    public static void addAuthenticatedPlayer(ServerPlayer player) {
        System.out.println("Player "+player.m_20148_()+" authenticated.");
        authenticatedPlayers.add(player.m_20148_());

        // Retrieve the stored game type and movement speed
        GameType previousGameType = getPreviousGameType(player.m_20148_());
        if (previousGameType != null) {
            player.m_143403_(previousGameType);
        } else {
            player.m_143403_(GameType.SURVIVAL); // Default to SURVIVAL if none is stored
        }

        Double previousMovementSpeed = getPreviousMovementSpeed(player.m_20148_());
        if (previousMovementSpeed != null) {
            player.m_21051_(Attributes.f_22279_).m_22100_(previousMovementSpeed);
        } else {
            player.m_21051_(Attributes.f_22279_).m_22100_(0.1); // Default to 0.1 if none is stored
        }
        player.m_6885_();
    }


    public static void removeAuthenticatedPlayer(ServerPlayer player) {
        authenticatedPlayers.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The cast assumes this event only carries server players on the server side.
        ServerPlayer player = (ServerPlayer) event.getEntity();
        removeAuthenticatedPlayer(player);
        String ipAddress = player.f_8906_.f_9742_.m_129523_().toString().replaceAll(":\\d+$", "").substring(1);

        // Check if the IP is blocked
        if (ConfigManager.getConfig().isEnableIPBlocking() && isIPBlocked(ipAddress)) {
            // Returning here skips saving state, sending the token and scheduling a timeout for
            // the kicked player.
            player.f_8906_.m_9942_(Component.m_237113_("Ihre IP-Adresse wurde temporär gesperrt."));
            return;
        }

        // Store the player's current game type, unless one is still kept from an unauthenticated login, and set to ADVENTURE
        storePreviousGameType(player.m_20148_(), player.f_8941_.m_9290_());
        player.m_143403_(GameType.ADVENTURE);

        // Read the player's current movement speed
        double previousMovementSpeed = player.m_21051_(Attributes.f_22279_).m_22115_();

        // Store the movement speed the same way and set it to 0
        storePreviousMovementSpeed(player.m_20148_(), previousMovementSpeed);
        player.m_21051_(Attributes.f_22279_).m_22100_(0.0);

        player.m_6885_(); // Synchronize with the client

        // Inform the player
        player.m_213846_(Component.m_237113_("Bitte authentifizieren Sie sich, um dem Spiel beizutreten."));

        // Generate a unique session UUID and store it
        String sessionUUID = UUID.randomUUID().toString();
        // A new login replaces any earlier session UUID for the same player.
        sessionMap.put(player.m_20148_(), sessionUUID);

        // Create a JWT with the session UUID
        Jwt jwt = new Jwt();
        jwt.addClaim("SessionUUID", sessionUUID);

        // Sign the JWT with the server's key pair
        KeyPair keyPair = NBTDatabaseManager.getServerKeys();
        jwt.sign(keyPair);

        // Send the JWT to the player
        PacketHandler.sendToPlayer(player, jwt);

        // Schedule a timeout task
        ScheduledFuture<?> timeoutTask = scheduler.schedule(() -> {
            // Runs on the scheduler thread after the configured number of seconds. It does nothing
            // when the player has authenticated in the meantime.
            if (!isPlayerAuthenticated(player)) {
                player.f_8906_.m_9942_(Component.m_237113_("Authentifizierung fehlgeschlagen: Timeout."));
                System.out.println("Spieler " + player.m_20148_() + " wurde aufgrund eines Authentifizierungs-Timeouts getrennt.");
            }
        }, ConfigManager.getConfig().getTimeout(), TimeUnit.SECONDS);
        // Stored so unlock can find and cancel the task by UUID.
        timeoutTasks.put(player.m_20148_(), timeoutTask);
    }

    // Method to handle successful authentication
    public static void unlock(ServerPlayer player, Map<String, String> data) {
        // Any exception while restoring state disconnects the player with an invalid-token
        // message. cancel(false) does not interrupt a timeout task that has already started.
        try {
            addAuthenticatedPlayer(player);
            player.m_213846_(Component.m_237113_("Erfolgreich authentifiziert!"));
            System.out.println("Spieler erfolgreich authentifiziert.");

            // Cancel the timeout
            ScheduledFuture<?> timeoutTask = timeoutTasks.remove(player.m_20148_());
            if (timeoutTask != null) {
                timeoutTask.cancel(false);
            }
        } catch (Exception e) {
            System.err.println("Fehler bei der Authentifizierung: " + e.getMessage());
            e.printStackTrace();
            player.f_8906_.m_9942_(Component.m_237113_("Ungültiges Authentifizierungstoken."));
        }
    }

    public static void shutdownScheduler() {
        // shutdownNow drops every pending timeout task, so no further timeout kicks happen
        // afterwards.
        scheduler.shutdownNow();
    }

    // Player state kept until authentication succeeds
    private static final Map<UUID, GameType> previousGameTypes = new ConcurrentHashMap<>();
    private static void storePreviousGameType(UUID playerUUID, GameType gameType) {
        // putIfAbsent keeps the first value until it is consumed. A player who leaves
        // unauthenticated and rejoins keeps their original mode instead of the ADVENTURE set at
        // the earlier login.
        previousGameTypes.putIfAbsent(playerUUID, gameType);
    }
    private static GameType getPreviousGameType(UUID playerUUID) {
        // remove returns null when nothing was stored, which makes addAuthenticatedPlayer fall
        // back to its defaults.
        return previousGameTypes.remove(playerUUID);
    }

    private static final Map<UUID, Double> previousMovementSpeeds = new ConcurrentHashMap<>();
    private static void storePreviousMovementSpeed(UUID playerUUID, double movementSpeed) {
        // Follows the same first-value rule, so a rejoin before authenticating keeps the real
        // speed and does not store 0.0.
        previousMovementSpeeds.putIfAbsent(playerUUID, movementSpeed);
    }
    private static Double getPreviousMovementSpeed(UUID playerUUID) {
        return previousMovementSpeeds.remove(playerUUID);
    }
}
