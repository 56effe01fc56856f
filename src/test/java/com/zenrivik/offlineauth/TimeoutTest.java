/*
 * Checks the authentication timeout using a config with Timeout set to 1. A player who joins and
 * sends nothing is disconnected within two seconds, and after rejoining reaches the normal state.
 * After stop(), a waiting player is no longer disconnected.
 */
package com.zenrivik.offlineauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

// In einer eigenen JVM: nach stop() bleibt der Scheduler der Mod für immer heruntergefahren.
class TimeoutTest extends ModTest {

    @Test
    void silentClientIsDisconnectedAfterTimeoutAndGetsItsStateBackOnReturnUntilTheServerStops() throws Exception {
        Path config = dir.resolve("world/serverconfig/OfflineAuth.json");
        Files.createDirectories(config.getParent());
        // The config is written before start() so the server reads Timeout 1, and the 2000 ms
        // sleep is how long the test waits before expecting the disconnect.
        Files.writeString(config, "{maxRegistrationsPerIPPerWeek:2, deactivationDay:180, deleteDay:365, enableIPBlocking:true, Timeout:1}");
        Main main = start();
        ServerPlayer tim = main.join("tim", "127.0.5.1");
        Thread.sleep(2000);
        assertTrue(tim.chat.contains("disconnected: Authentifizierung fehlgeschlagen: Timeout."));
        main.tick();
        // After the rejoin and a tick, the reads through f_8941_.m_9290_() and
        // m_21051_(Attributes.f_22279_).m_22115_() are back to SURVIVAL and 0.1.
        tim = main.join("tim", "127.0.5.1");
        main.tick();
        assertEquals(GameType.SURVIVAL, tim.f_8941_.m_9290_());
        assertEquals(0.1, tim.m_21051_(Attributes.f_22279_).m_22115_());

        ServerPlayer tom = main.join("tom", "127.0.5.2");
        // tom joins and the server stops before any tick. Two seconds later tom has no disconnect
        // line, although that is past the one-second Timeout.
        main.stop();
        Thread.sleep(2000);
        assertFalse(tom.chat.stream().anyMatch(line -> line.startsWith("disconnected")));
    }
}
