/*
 * Restarts the server on the test folder and checks what start() does with the config file and the
 * account store. This covers writing defaults, rewriting a config with missing or unknown keys,
 * falling back when files are broken, printing the accounts, and the start-up clean-up by days
 * since last login. store() writes accounts directly through NBTDatabaseManager, and the next
 * start() or saved() reads them back from world/offlineauth_data.dat.
 */
package com.zenrivik.offlineauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenrivik.offlineauth.common.PlayerData;
import com.zenrivik.offlineauth.server.NBTDatabaseManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServerStartTest extends ModTest {

    /**
     * The expected default config. Gson's JsonParser reads leniently, so the unquoted keys parse
     * and compare equal to the file's JSON.
     */
    private static final String DEFAULTS =
            "{maxRegistrationsPerIPPerWeek:2, deactivationDay:180, deleteDay:365, enableIPBlocking:true, Timeout:20}";

    private JsonElement config() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("world/serverconfig/OfflineAuth.json")));
    }

    /**
     * Both Instant arguments are set daysAgo days in the past, with the fixed key string "key" and
     * the address 127.0.10.1.
     */
    private static void store(String name, String role, int daysAgo) {
        Instant lastLogin = Instant.now().minus(daysAgo, ChronoUnit.DAYS);
        PlayerData player = new PlayerData("key", name, role, true, "127.0.10.1", lastLogin, lastLogin);
        player.setUuid("uuid-" + name);
        NBTDatabaseManager.storePlayerData(player);
    }

    @Test
    void inactiveAccountsAreDeactivatedOrDeletedAtStart() throws Exception {
        start();
        // Under the defaults deactivationDay 180 and deleteDay 365, gone at 400 days is past
        // deleteDay and is removed. idle at 200 days lies between the two limits and is kept but
        // inactive. boss is also 400 days old, but as SuperAdmin it stays active.
        store("gone", "User", 400);
        store("idle", "User", 200);
        store("boss", "SuperAdmin", 400);

        // The clean-up is expected to run on this next start().
        start();
        Map<String, PlayerData> saved = saved();
        assertNull(saved.get("uuid-gone"));
        assertFalse(saved.get("uuid-idle").isActive());
        assertTrue(saved.get("uuid-boss").isActive());
    }

    @Test
    void startWritesDefaultConfigAndDataFileAndPrintsAccounts() throws Exception {
        start();
        assertEquals(JsonParser.parseString(DEFAULTS), config());
        assertTrue(new File(world(), "offlineauth_data.dat").isFile());

        store("kim", "User", 0);
        // System.out is swapped for a buffer around start() and restored in finally, so a failing
        // start cannot leave later output going into the buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            start();
        } finally {
            System.setOut(console);
        }
        // Each account is printed as UUID, Name, Rolle and Aktiv lines, in that order and
        // separated by newline characters.
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("UUID: uuid-kim\nName: kim\nRolle: User\nAktiv: true\n"));
    }

    @Test
    void configWithMissingOrUnknownKeyIsWrittenAgainWithItsValues() throws Exception {
        Path file = dir.resolve("world/serverconfig/OfflineAuth.json");
        Files.createDirectories(file.getParent());
        // Two cases are tried: a config with only maxRegistrationsPerIPPerWeek:5, and a full
        // config with an extra key old:1. Both end as the full default set with 5 kept, so known
        // values survive, missing keys are filled in and unknown keys are dropped.
        for (String written : List.of("{maxRegistrationsPerIPPerWeek:5}", DEFAULTS.replace("Week:2", "Week:5").replace("}", ", old:1}"))) {
            Files.writeString(file, written);
            start();
            assertEquals(JsonParser.parseString(DEFAULTS.replace("Week:2", "Week:5")), config());
        }
    }

    @Test
    void unreadableConfigGivesDefaultsAndUnreadableDataFileIsKept() throws Exception {
        Path file = dir.resolve("world/serverconfig/OfflineAuth.json");
        Files.createDirectories(file.getParent());
        // A truncated file and a Timeout of the wrong type both end as the plain defaults.
        for (String broken : List.of("{Timeout:", "{Timeout:\"zwanzig\"}")) {
            Files.writeString(file, broken);
            start();
            assertEquals(JsonParser.parseString(DEFAULTS), config());
        }
        // A data file that is not gzip NBT is expected to be kept unchanged as
        // world/offlineauth_data.dat.corrupt after start() and a store.
        Files.writeString(dir.resolve("world/offlineauth_data.dat"), "kaputt");
        start();
        store("lea", "User", 0);
        assertEquals("kaputt", Files.readString(dir.resolve("world/offlineauth_data.dat.corrupt")));
    }

    @Test
    void accountStoreAndConfigCallsChangeWhatIsSaved() throws Exception {
        start();
        store("sam", "User", 1);
        NBTDatabaseManager.updatePlayerName("uuid-sam", "samuel");
        NBTDatabaseManager.updateRole("uuid-sam", "Admin");
        NBTDatabaseManager.updateActiveStatus("uuid-sam", false);
        NBTDatabaseManager.updateIPAddress("uuid-sam", "127.0.12.2");
        NBTDatabaseManager.updateLastLogin("uuid-sam");
        PlayerData sam = saved().get("uuid-sam");
        assertEquals(List.of("samuel", "Admin", false, "127.0.12.2"), List.of(sam.getPlayerName(), sam.getRole(), sam.isActive(), sam.getIpAddress()));
        assertTrue(sam.getLastLogin().isAfter(Instant.now().minusSeconds(60)));

        // Counting relative to the value read first keeps the check independent of accounts that
        // already exist.
        int count = NBTDatabaseManager.getUserCount();
        assertTrue(NBTDatabaseManager.handlePlayerLogin("uuid-neo", "neo", "127.0.12.3"));
        assertTrue(NBTDatabaseManager.handlePlayerLogin("uuid-nia", "nia", "127.0.12.3"));
        assertFalse(NBTDatabaseManager.canRegister("127.0.12.3"));
        assertFalse(NBTDatabaseManager.handlePlayerLogin("uuid-noa", "noa", "127.0.12.3"));
        assertTrue(NBTDatabaseManager.handlePlayerLogin("uuid-sam", "sam", "127.0.12.4"));
        assertEquals(count + 2, NBTDatabaseManager.getUserCount());
        // After each call, getAllUsers() and the file on disk are expected to hold the same UUIDs.
        assertEquals(NBTDatabaseManager.getAllUsers().keySet(), saved().keySet());
        assertEquals("127.0.12.4", saved().get("uuid-sam").getIpAddress());
        NBTDatabaseManager.deleteUser("uuid-neo");
        assertNull(saved().get("uuid-neo"));

        // The setters change the config object from getConfig(), and updateConfig(world()) is
        // expected to write it to serverconfig/OfflineAuth.json, with Timeout keeping its default
        // of 20.
        ConfigManager.Config config = ConfigManager.getConfig();
        config.setMaxRegistrationsPerIPPerWeek(3);
        config.setDeactivationDay(10);
        config.setDeleteDay(20);
        config.setEnableIPBlocking(false);
        ConfigManager.updateConfig(world());
        assertEquals(JsonParser.parseString("{maxRegistrationsPerIPPerWeek:3, deactivationDay:10, deleteDay:20, enableIPBlocking:false, Timeout:20}"), config());
    }
}
