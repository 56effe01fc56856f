/*
 * Runs the mod's join handshake end to end through the console Main from ModTest, and checks what
 * each player ends up with. The checks cover the frozen state before authentication, the account
 * written to offlineauth_data.dat and the chat lines sent. They also cover the IP block after a
 * bad key, the per-IP registration limit and the refusal of a token sent twice. Each test joins
 * players and then calls main.tick(), and the tests expect authentication results only after that
 * tick, so any assertion made before it describes a player who is still waiting.
 */
package com.zenrivik.offlineauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.zenrivik.offlineauth.common.PlayerData;
import com.zenrivik.offlineauth.client.KeyManager;
import com.zenrivik.offlineauth.common.Utils;
import com.zenrivik.offlineauth.network.Jwt;
import com.zenrivik.offlineauth.network.PacketHandler;
import com.zenrivik.offlineauth.server.NBTDatabaseManager;

import java.nio.file.Files;
import java.time.Instant;
import java.util.List;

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
        // Before any tick the joined player is expected in ADVENTURE with 0.0 from
        // m_21051_(Attributes.f_22279_).m_22115_(). After the tick the same reads must give
        // SURVIVAL and 0.1.
        assertEquals(GameType.ADVENTURE, ada.f_8941_.m_9290_());
        assertEquals(0.0, ada.m_21051_(Attributes.f_22279_).m_22115_());

        main.tick();
        PlayerData data = saved().get(ada.m_20148_().toString());
        // The key the client side wrote to client/offlineauth_keys.json under the player's name
        // must equal the key stored for the account, with both compared as Base64 X.509 strings
        // through Utils.encodePublicKey.
        String clientKey = JsonParser.parseString(Files.readString(dir.resolve("client/offlineauth_keys.json")))
                .getAsJsonObject().getAsJsonObject("ada").get("publicKey").getAsString();
        assertEquals(clientKey, Utils.encodePublicKey(data.getPublicKey()));
        assertEquals("ada", data.getPlayerName());
        assertEquals("127.0.1.1", data.getIpAddress());
        // ada was made op before joining, and her first account is expected to get the role
        // SuperAdmin.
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

        // start() again on the same folder gives a fresh Main, so ben returns with the account
        // saved in the first run but from a new address.
        main = start();
        main.join("ben", "127.0.2.2");
        // act("break") returns true for the returning player before the tick and false after it,
        // so an account already in the file is not enough before the tick.
        assertTrue(main.act("break", "ben"));
        main.tick();
        assertFalse(main.act("break", "ben"));
        // The same tick is expected to store the new address and move lastLogin past the first
        // login.
        assertEquals("127.0.2.2", saved().get(uuid).getIpAddress());
        assertTrue(saved().get(uuid).getLastLogin().isAfter(firstLogin));
    }

    @Test
    void actionsAreCancelledAndPlayerHeldUntilAuthenticated() throws Exception {
        Main main = start();
        ServerPlayer ida = main.join("ida", "127.0.7.1");
        // All four actions return true before the tick and leave four different refusal lines in
        // chat. containsAll does not check which action gave which line or in what order.
        for (String action : List.of("break", "place", "use", "interact")) assertTrue(main.act(action, "ida"));
        assertTrue(ida.chat.containsAll(List.of("Sie müssen sich authentifizieren, um Blöcke abzubauen.",
                "Sie müssen sich authentifizieren, um Blöcke zu platzieren.", "Sie müssen sich authentifizieren, um zu interagieren.",
                "Sie müssen sich authentifizieren, um Items aufzuheben.")));
        // deltaX set to 1 is expected back at 0 after the tick, together with a teleport line to
        // 0.0 64.0 0.0.
        ida.deltaX = 1;
        main.tick();
        assertEquals(0, ida.deltaX);
        assertTrue(ida.chat.contains("teleported to 0.0 64.0 0.0"));
        for (String action : List.of("break", "place", "use", "interact")) assertFalse(main.act(action, "ida"));
    }

    @Test
    void wrongKeyBlocksTheIpUntilUnbanned() throws Exception {
        Main main = start();
        main.op("root");
        main.join("root", "127.0.3.9");
        main.tick();
        ServerPlayer eve = main.join("eve", "127.0.3.1");
        // An account for eve is written directly with the server's own public key from
        // NBTDatabaseManager.getServerKeys(). The test expects the tick to reject eve's token
        // against that stored key with 'Ungültiger JWT.'.
        PlayerData account = new PlayerData(Utils.encodePublicKey(NBTDatabaseManager.getServerKeys().getPublic()), "eve", "User", true,
                "127.0.3.1", Instant.now(), Instant.now());
        account.setUuid(eve.m_20148_().toString());
        NBTDatabaseManager.storePlayerData(account);
        main.tick();
        assertTrue(eve.chat.contains("disconnected: Authentifizierung fehlgeschlagen: Ungültiger JWT."));
        // A second join from the same address is refused at once with the temporary-block message,
        // and no tick is needed for it.
        assertTrue(main.join("eve", "127.0.3.1").chat.contains("disconnected: Ihre IP-Adresse wurde temporär gesperrt."));

        ServerPlayer root = main.player("root");
        // root was made op and authenticated first, so its oa commands are accepted.
        main.run("root", "oa blockedips");
        assertTrue(root.chat.contains("127.0.3.1 - eve (click: /oa unbanip 127.0.3.1)"));
        main.run("root", "oa unbanip 127.0.3.1");
        assertTrue(root.chat.contains("IP-Adresse '127.0.3.1' wurde entsperrt."));
        // Unbanning twice makes the second call fail with 'nicht gesperrt', and the list run
        // afterwards reports that no address is blocked.
        main.run("root", "oa unbanip 127.0.3.1");
        main.run("root", "oa blockedips");
        assertTrue(root.chat.containsAll(List.of("failure: IP-Adresse '127.0.3.1' ist nicht gesperrt.", "Es gibt keine gesperrten IP-Adressen.")));
    }

    @Test
    void newAccountsPerIpAreLimitedUnlessTheLimitIsMinusOne() throws Exception {
        Main main = start();
        for (String name : List.of("reg1", "reg2")) {
            main.join(name, "127.0.4.1");
            main.tick();
        }
        ServerPlayer refused = main.join("reg3", "127.0.4.1");
        main.tick();
        assertTrue(refused.chat.contains("disconnected: Authentifizierung fehlgeschlagen: IP-Adresse bereits registriert."));
        ServerPlayer six = null;
        // six1 to six3 join from fd00::4:1, fd00::4:2 and fd00::4:3. six3 being saved shows these
        // addresses are not counted as one, and its address is stored in bracketed full form:
        // fd00::4:3 becomes [fd00:0:0:0:0:0:4:3].
        for (String name : List.of("six1", "six2", "six3")) {
            six = main.join(name, "fd00::4:" + name.charAt(3));
            main.tick();
        }
        assertEquals("[fd00:0:0:0:0:0:4:3]", saved().get(six.m_20148_().toString()).getIpAddress());

        // Setting the limit to -1 lets reg3 register from the full address, with the role User.
        ConfigManager.getConfig().setMaxRegistrationsPerIPPerWeek(-1);
        ServerPlayer reg3 = main.join("reg3", "127.0.4.1");
        main.tick();
        assertEquals("User", saved().get(reg3.m_20148_().toString()).getRole());
    }

    @Test
    void tokenSentTwiceIsRefused() throws Exception {
        Main main = start();
        ServerPlayer rex = main.join("rex", "127.0.6.1");
        // A token signed once with rex's key from KeyManager is sent twice unchanged, so both
        // copies carry the same nonce. The tick is expected to disconnect rex with 'UUID bereits
        // verwendet.'.
        Jwt jwt = new Jwt();
        jwt.addClaim("SessionUUID", "replayed");
        jwt.sign(KeyManager.getKeyPair("rex"));
        PacketHandler.sendToServer(jwt);
        PacketHandler.sendToServer(jwt);
        main.tick();
        assertTrue(rex.chat.contains("disconnected: Authentifizierung fehlgeschlagen: UUID bereits verwendet."));
    }
}
