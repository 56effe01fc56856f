/*
 * Checks the oa admin command as a player runs it: who may use it, what the list shows, and the
 * two-step delete with its refusals. Every player is joined through joined(), so an authenticated
 * account exists before any command runs.
 */
package com.zenrivik.offlineauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenrivik.offlineauth.server.NBTDatabaseManager;

import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class OACommandTest extends ModTest {

    /**
     * A join followed by one tick is the point after which the other tests find the account saved.
     */
    private static ServerPlayer joined(Main main, String name, String ip) throws Exception {
        ServerPlayer player = main.join(name, ip);
        main.tick();
        return player;
    }

    // Ops kommen über ihre Stufe durch (siehe listDeleteAndConfirmDelete), andere nur als Admin oder SuperAdmin.
    @Test
    void oaIsForOpsAndAdminsOnly() throws Exception {
        Main main = start();
        ServerPlayer uma = joined(main, "uma", "127.0.8.2");
        main.run("uma", "oa list");
        // A plain User gets the same unknown-command failure that a command which does not exist
        // would give.
        assertTrue(uma.chat.contains("failure: Unknown or incomplete command"));

        // Raising the stored role to Admin is enough without op, and without a new join.
        NBTDatabaseManager.updateRole(uma.m_20148_().toString(), "Admin");
        main.run("uma", "oa list");
        assertTrue(uma.chat.contains("Liste aller Benutzer:"));
    }

    @Test
    void listDeleteAndConfirmDelete() throws Exception {
        Main main = start();
        main.op("ann");
        ServerPlayer ann = joined(main, "ann", "127.0.9.1");
        ServerPlayer cid = joined(main, "cid", "127.0.9.2");
        main.run("ann", "oa list");
        // Each list line for another user ends with a click action that deletes that user, and the
        // caller's own entry is left out.
        assertTrue(ann.chat.stream().anyMatch(line -> line.startsWith("cid - ") && line.endsWith(" - 127.0.9.2 (click: /oa delete cid)")));
        assertTrue(ann.chat.stream().noneMatch(line -> line.startsWith("ann - ")));

        main.run("ann", "oa delete cid");
        assertTrue(ann.chat.contains("Bist du sicher, dass du den Benutzer 'cid' löschen möchtest? (click: /oa confirmdelete cid)"));
        // delete only asks for confirmation, and the account stays until confirmdelete.
        assertNotNull(NBTDatabaseManager.getPlayerData(cid.m_20148_().toString()));
        main.run("ann", "oa confirmdelete cid");
        assertTrue(ann.chat.contains("Benutzer 'cid' wurde gelöscht."));
        assertNull(saved().get(cid.m_20148_().toString()));

        for (String command : List.of("delete", "confirmdelete")) {
            ann.chat.clear();
            main.run("ann", "oa " + command + " nobody");
            main.run("ann", "oa " + command + " ann");
            // Both subcommands give the same two failures in the same order: first for an unknown
            // name, then for the caller naming themself. Clearing the chat before each round keeps
            // the list comparison exact.
            assertEquals(List.of("failure: Benutzer nicht gefunden.", "failure: Du kannst dich nicht selbst löschen."), ann.chat);
        }
    }
}
