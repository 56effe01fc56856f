package com.zenrivik.offlineauth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenrivik.offlineauth.common.PlayerData;
import com.zenrivik.offlineauth.server.NBTDatabaseManager;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServerStartTest extends ModTest {

    private static void store(String name, String role, int daysAgo) {
        Instant lastLogin = Instant.now().minus(daysAgo, ChronoUnit.DAYS);
        PlayerData player = new PlayerData("key", name, role, true, "127.0.10.1", lastLogin, lastLogin);
        player.setUuid("uuid-" + name);
        NBTDatabaseManager.storePlayerData(player);
    }

    @Test
    void inactiveAccountsAreDeactivatedOrDeletedAtStart() throws Exception {
        start();
        store("gone", "User", 400);
        store("idle", "User", 200);
        store("boss", "SuperAdmin", 400);

        start();
        Map<String, PlayerData> saved = saved();
        assertNull(saved.get("uuid-gone"));
        assertFalse(saved.get("uuid-idle").isActive());
        assertTrue(saved.get("uuid-boss").isActive());
    }
}
