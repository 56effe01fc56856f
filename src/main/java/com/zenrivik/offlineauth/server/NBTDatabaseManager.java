package com.zenrivik.offlineauth.server;

import com.zenrivik.offlineauth.ConfigManager;
import com.zenrivik.offlineauth.common.PlayerData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * The players map is the working copy, keyed by UUID string. dataTag reflects it only after
 * saveData, and every save rewrites the whole file.
 */
public class NBTDatabaseManager {

    private static final String DATA_FILE_NAME = "offlineauth_data.dat";
    private static CompoundTag dataTag;
    private static final Map<String, PlayerData> players = new ConcurrentHashMap<>();

    private static File serverDirectory;
    private static volatile KeyPair serverKeyPair = null;

    /**
     * Initialisiert die Datenbank und lädt die Konfiguration.
     *
     * @param serverDir Das Verzeichnis des Servers.
     */
    public static void initializeDatabase(File serverDir) {
        // Must run before any save. With serverDirectory still null, new File(null, name) resolves
        // against the working directory.
        serverDirectory = serverDir;
        ConfigManager.initialize(serverDir);

        try {
            File dataFile = new File(serverDirectory, DATA_FILE_NAME);
            if (dataFile.exists()) {
                try (FileInputStream fis = new FileInputStream(dataFile)) {
                    // Any failure while reading or loading leads to the catch block below, which
                    // starts an empty store.
                    dataTag = NbtIo.m_128939_(fis);
                }
                loadData();
            } else {
                dataTag = new CompoundTag();
                dataTag.m_128365_("players", new CompoundTag());
                // Writes the empty structure at once, so the file exists from the first start.
                saveData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Die unlesbare Datei beiseitelegen, damit das nächste Speichern sie nicht überschreibt
            new File(serverDirectory, DATA_FILE_NAME).renameTo(new File(serverDirectory, DATA_FILE_NAME + ".corrupt"));
            dataTag = new CompoundTag();
            dataTag.m_128365_("players", new CompoundTag());
        }
    }

    /**
     * Lädt die Spielerdaten aus der NBT-Datei in die In-Memory-Liste.
     */
    private static void loadData() {
        // Map keys come from the tag keys, not from the uuid field inside each record. players is
        // not cleared here, so a second call merges into what is already loaded.
        CompoundTag playersTag = dataTag.m_128469_("players");
        playersTag.m_128431_().forEach(uuid -> {
            CompoundTag playerTag = playersTag.m_128469_(uuid);
            PlayerData playerData = PlayerData.fromNBT(playerTag);
            players.put(uuid, playerData);
        });
    }

    /**
     * Speichert die Spielerdaten aus der In-Memory-Liste in die NBT-Datei.
     */
    public static void saveData() {
        // The players tag is rebuilt from scratch, so removed accounts vanish from the file.
        // Errors are only printed and the caller is not told.
        try {
            CompoundTag playersTag = new CompoundTag();
            players.forEach((uuid, playerData) -> {
                CompoundTag playerTag = playerData.toNBT();
                playersTag.m_128365_(uuid, playerTag);
            });
            dataTag.m_128365_("players", playersTag);

            File dataFile = new File(serverDirectory, DATA_FILE_NAME);
            try (FileOutputStream fos = new FileOutputStream(dataFile)) {
                NbtIo.m_128947_(dataTag, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holt die PlayerData für eine gegebene UUID.
     *
     * @param uuid UUID des Spielers.
     * @return PlayerData oder null, falls nicht vorhanden.
     */
    public static PlayerData getPlayerData(String uuid) {
        return players.get(uuid);
    }

    /**
     * Speichert oder aktualisiert die PlayerData in der Datenbank.
     *
     * @param playerData PlayerData-Objekt.
     */
    public static void storePlayerData(PlayerData playerData) {
        // ConcurrentHashMap rejects null keys, so a record without a uuid throws here.
        String uuid = playerData.getUuid();
        players.put(uuid, playerData);

        // Speichere die Daten persistent
        saveData();
    }

    /**
     * Löscht einen Benutzer anhand der UUID.
     *
     * @param uuid UUID des zu löschenden Benutzers.
     */
    public static void deleteUser(String uuid) {
        players.remove(uuid);

        saveData();
    }


    /**
     * Holt eine Liste aller Benutzer.
     *
     * @return Alle Spieler
     */
    public static Map<String, PlayerData> getAllUsers() {
        // Erstelle eine Kopie der players-Map
        return new ConcurrentHashMap<>(players);
    }
    /**
     * Holt die aktuellen Server-Schlüssel (lazy generiert).
     *
     * @return KeyPair-Objekt mit privatem und öffentlichem Schlüssel.
     */
    public static KeyPair getServerKeys() {
        // Double-checked locking; volatile makes the finished pair visible to other threads. The
        // pair exists only in memory, so each process start generates a new one.
        if (serverKeyPair == null) {
            synchronized (NBTDatabaseManager.class) {
                if (serverKeyPair == null) {
                    try {
                        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                        keyGen.initialize(2048);
                        serverKeyPair = keyGen.generateKeyPair();
                        System.out.println("Server-Schlüsselpaare erfolgreich generiert.");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        throw new RuntimeException("Fehler beim Generieren des Server-Schlüsselpaars.", e);
                    }
                }
            }
        }
        return serverKeyPair;
    }
    /**
     * Aktualisiert den Anzeigenamen eines Spielers.
     *
     * @param uuid    UUID des Spielers.
     * @param newName Neuer Anzeigename.
     */
    public static void updatePlayerName(String uuid, String newName) {
        PlayerData playerData = players.get(uuid);
        if (playerData != null) {
            // Each update locks only the single record and then saves the whole file.
            synchronized (playerData) {
                playerData.setPlayerName(newName);
            }
            saveData();
        } else {
            System.out.println("Spieler mit UUID " + uuid + " nicht gefunden.");
        }
    }

    /**
     * Aktualisiert die Rolle eines Spielers.
     *
     * @param uuid    UUID des Spielers.
     * @param newRole Neue Rolle.
     */
    public static void updateRole(String uuid, String newRole) {
        PlayerData playerData = players.get(uuid);
        if (playerData != null) {
            synchronized (playerData) {
                playerData.setRole(newRole);
            }
            saveData();
        } else {
            System.out.println("Spieler mit UUID " + uuid + " nicht gefunden.");
        }
    }

    /**
     * Aktualisiert den Aktivierungsstatus eines Spielers.
     *
     * @param uuid     UUID des Spielers.
     * @param isActive Neuer Aktivierungsstatus.
     */
    public static void updateActiveStatus(String uuid, boolean isActive) {
        PlayerData playerData = players.get(uuid);
        if (playerData != null) {
            synchronized (playerData) {
                playerData.setActive(isActive);
            }
            saveData();
        } else {
            System.out.println("Spieler mit UUID " + uuid + " nicht gefunden.");
        }
    }

    /**
     * Aktualisiert die IP-Adresse eines Spielers.
     *
     * @param uuid UUID des Spielers.
     * @param ip   Neue IP-Adresse.
     */
    public static void updateIPAddress(String uuid, String ip) {
        PlayerData playerData = players.get(uuid);
        if (playerData != null) {
            synchronized (playerData) {
                playerData.setIpAddress(ip);
            }
            saveData();
        } else {
            System.out.println("Spieler mit UUID " + uuid + " nicht gefunden.");
        }
    }

    /**
     * Aktualisiert die lastLogin eines Spielers.
     *
     * @param uuid UUID des Spielers.
     */
    public static void updateLastLogin(String uuid) {
        PlayerData playerData = players.get(uuid);
        if (playerData != null) {
            synchronized (playerData) {
                playerData.setLastLogin(Instant.now());
            }
            saveData();
        } else {
            System.out.println("Spieler mit UUID " + uuid + " nicht gefunden.");
        }
    }
    /**
     * Aktualisiert oder erstellt einen neuen Spieler basierend auf der UUID.
     *
     * @param uuid       UUID des Spielers.
     * @param playerName Anzeigename des Spielers.
     * @param ipAddress  IP-Adresse des Spielers.
     * @return True, wenn der Spieler erfolgreich verarbeitet wurde, andernfalls false.
     */
    public static boolean handlePlayerLogin(String uuid, String playerName, String ipAddress) {
        // Returns false and stores nothing when the IP has reached its registration limit. A new
        // account starts with role "default" and has its public key filled in later.
        PlayerData playerData = players.get(uuid);
        if (playerData == null) {
            // Neuer Spieler registrieren
            // Überprüfe, ob die IP-Adresse bereits Konten erstellt hat
            boolean canRegister = canRegister(ipAddress);
            if (!canRegister) {
                // Registrierung nicht erlaubt
                System.out.println("Registrierung von IP " + ipAddress + " ist nicht erlaubt.");
                sendErrorToUser(uuid, "Maximale Anzahl an Neuanmeldungen von Ihrer IP-Adresse erreicht.");
                return false;
            }

            // Erstelle einen neuen Spieler
            playerData = new PlayerData();
            playerData.setUuid(uuid);
            playerData.setPlayerName(playerName);
            playerData.setPublicKey(""); // Noch kein Schlüssel: er kommt mit dem ersten Handshake
            playerData.setRole("default"); // Standardrolle
            playerData.setActive(true);
            playerData.setIpAddress(ipAddress);
            playerData.setFirstLogin(Instant.now());
            playerData.setLastLogin(Instant.now());

            // Speichere den neuen Spieler
            players.put(uuid, playerData);

            System.out.println("Neuer Spieler erstellt: " + uuid + " von IP: " + ipAddress);
        } else {
            // Aktualisiere bestehenden Spieler
            synchronized (playerData) {
                playerData.setLastLogin(Instant.now());
                // Aktualisiere auch Anzeigenamen und IP-Adresse
                playerData.setPlayerName(playerName);
                playerData.setIpAddress(ipAddress);
            }

            System.out.println("Spieler eingeloggt: " + uuid);
        }

        saveData();
        return true;
    }

    /**
     * Überprüft, ob eine IP-Adresse basierend auf der Konfiguration registrieren darf.
     *
     * @param ipAddress Die IP-Adresse des Spielers.
     * @return True, wenn die Registrierung erlaubt ist, sonst false.
     */
    public static boolean canRegister(String ipAddress) {
        ConfigManager.Config config = ConfigManager.getConfig();
        int maxRegistrations = config.getMaxRegistrationsPerIPPerWeek();

        // -1 disables the limit.
        if (maxRegistrations == -1) {
            // Unbegrenzte Registrierungen erlaubt
            return true;
        }

        // 7 * 24 * 60 * 60 = 604800 seconds. Accounts whose stored IP equals this one exactly and
        // whose firstLogin falls inside that week are counted. With a limit of 2 and two such
        // accounts, registration is refused. Since the stored IP is updated on every login, an
        // account's latest IP is the one counted.
        long oneWeekAgo = Instant.now().minusSeconds(7 * 24 * 60 * 60).toEpochMilli();
        int count = 0;

        for (PlayerData player : players.values()) {
            if (ipAddress.equals(player.getIpAddress())) {
                long firstLoginMillis = player.getFirstLogin().toEpochMilli();
                if (firstLoginMillis >= oneWeekAgo) {
                    count++;
                    if (count >= maxRegistrations) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gibt eine Fehlermeldung für den Benutzer auf der Konsole aus.
     *
     * @param uuid    UUID des Benutzers.
     * @param message Nachricht, die gesendet werden soll.
     */
    private static void sendErrorToUser(String uuid, String message) {
        System.out.println("Fehlermeldung an Benutzer " + uuid + ": " + message);
    }


    /**
     * Gibt die Anzahl aller vorhandenen Benutzer zurück.
     *
     * @return Anzahl an Nutzer
     */

    public static int getUserCount() {
        return players.size();
    }

    /**
     * Verarbeitet alle Spieler basierend auf der Konfiguration.
     * Deaktiviert oder löscht inaktive Spieler.
     */
    public static void processInactiveUsers() {
        ConfigManager.Config config = ConfigManager.getConfig();
        int deactivationDays = config.getDeactivationDay();
        int deleteDays = config.getDeleteDay();

        Instant now = Instant.now();

        // Bestimme die Grenzzeitpunkte, falls die Funktionen aktiviert sind
        Instant deactivationThreshold = deactivationDays != -1 ? now.minusSeconds(deactivationDays * 24 * 60 * 60) : null;
        Instant deletionThreshold = deleteDays != -1 ? now.minusSeconds(deleteDays * 24 * 60 * 60) : null;

        for (PlayerData player : players.values()) {
            // Überspringe Admin und SuperAdmin
            String role = player.getRole();
            // The comparison ignores case, so the "SuperAdmin" role set in PacketHandler is
            // skipped too.
            if (role.equalsIgnoreCase("Admin") || role.equalsIgnoreCase("Superadmin")) {
                continue;
            }

            // Prüfe die letzte Anmeldung
            Instant lastLogin = player.getLastLogin();

            // Deaktiviere den Spieler, wenn die Deaktivierungsdauer überschritten ist
            if (deactivationThreshold != null && lastLogin.isBefore(deactivationThreshold) && player.isActive()) {
                player.setActive(false);
                System.out.println("Spieler " + player.getPlayerName() + " wurde deaktiviert.");
            }

            // Lösche den Spieler, wenn die Löschdauer überschritten ist
            if (deletionThreshold != null && lastLogin.isBefore(deletionThreshold)) {
                // Removing entries while iterating is allowed because ConcurrentHashMap iterators
                // are weakly consistent. Each deletion saves the file once, and the final save
                // follows after the loop.
                deleteUser(player.getUuid());
                System.out.println("Spieler " + player.getPlayerName() + " wurde gelöscht.");
            }
        }

        saveData();
    }


}
