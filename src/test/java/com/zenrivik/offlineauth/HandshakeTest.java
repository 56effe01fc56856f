package com.zenrivik.offlineauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.zenrivik.offlineauth.common.PlayerData;
import com.zenrivik.offlineauth.common.Utils;

import java.nio.file.Files;
import java.time.Instant;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

class HandshakeTest extends ModTest {

    @Test
    void firstJoinFreezesThenRegistersKeyAndUnlocks() throws Exception {
        Main main = start();
        main.op("ada");
        ServerPlayer ada = main.join("ada", "127.0.1.1");
        assertEquals(GameType.ADVENTURE, ada.f_8941_.m_9290_());
        assertEquals(0.0, ada.m_21051_(Attributes.f_22279_).m_22115_());

        main.tick();
        PlayerData data = saved().get(ada.m_20148_().toString());
        String clientKey = JsonParser.parseString(Files.readString(dir.resolve("client/offlineauth_keys.json")))
                .getAsJsonObject().getAsJsonObject("ada").get("publicKey").getAsString();
        assertEquals(clientKey, Utils.encodePublicKey(data.getPublicKey()));
        assertEquals("ada", data.getPlayerName());
        assertEquals("127.0.1.1", data.getIpAddress());
        assertEquals("SuperAdmin", data.getRole());
        assertEquals(GameType.SURVIVAL, ada.f_8941_.m_9290_());
        assertEquals(0.1, ada.m_21051_(Attributes.f_22279_).m_22115_());
        assertTrue(ada.chat.contains("Erfolgreich authentifiziert!"));
    }

    @Test
    void returningPlayerIsRestrictedUntilCheckedAgainstItsSavedKey() throws Exception {
        Main main = start();
        ServerPlayer ben = main.join("ben", "127.0.2.1");
        main.tick();
        String uuid = ben.m_20148_().toString();
        Instant firstLogin = saved().get(uuid).getLastLogin();

        main = start();
        main.join("ben", "127.0.2.2");
        assertTrue(main.act("break", "ben"));
        main.tick();
        assertFalse(main.act("break", "ben"));
        assertEquals("127.0.2.2", saved().get(uuid).getIpAddress());
        assertTrue(saved().get(uuid).getLastLogin().isAfter(firstLogin));
    }
}
