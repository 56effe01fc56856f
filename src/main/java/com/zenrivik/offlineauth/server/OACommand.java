/*
 * Registers the /oa admin command tree and carries out its subcommands, which list stored users
 * and blocked IPs, delete a user and lift an IP block. The whole tree is gated by hasPermission.
 * User records come from NBTDatabaseManager and the blocked-IP map from ServerAuthHandler. Listed
 * lines carry click events that run the next subcommand: a user line runs delete, delete sends a
 * line that runs confirmdelete, and a blocked-IP line runs unbanip. Deletion thus takes two steps,
 * and only confirmdelete removes the record. Every handler returns 1 on success and 0 on failure.
 */
package com.zenrivik.offlineauth.server;

import com.zenrivik.offlineauth.common.PlayerData;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "offlineauthmod")
public class OACommand {

    @SubscribeEvent
    public static void onCommandsRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("oa")
                .requires(commandSource -> hasPermission(commandSource))
                .then(Commands.m_82127_("list")
                        .executes(context -> listUsers(context.getSource())))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("username", StringArgumentType.word())
                                .executes(context -> deleteUser(context.getSource(), StringArgumentType.getString(context, "username")))))
                .then(Commands.m_82127_("confirmdelete")
                        .then(Commands.m_82129_("username", StringArgumentType.word())
                                .executes(context -> confirmDeleteUser(context.getSource(), StringArgumentType.getString(context, "username")))))
                .then(Commands.m_82127_("blockedips")
                        .executes(context -> listBlockedIPs(context.getSource())))
                .then(Commands.m_82127_("unbanip")
                        .then(Commands.m_82129_("ip", StringArgumentType.word())
                                .executes(context -> unbanIP(context.getSource(), StringArgumentType.getString(context, "ip"))))));
    }

    /**
     * Only the ServerPlayer branch can return true, so console and other non-player sources are
     * always refused. A player passes with permission level 2, or with a stored role of Admin or
     * SuperAdmin, compared ignoring case so "admin" also passes.
     */
    private static boolean hasPermission(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            // Check for operator status (permission level 2)
            if (player.m_20310_(2)) {
                return true;
            }

            // Check if the player is an admin based on PlayerData
            String uuid = player.m_20148_().toString();
            PlayerData playerData = NBTDatabaseManager.getPlayerData(uuid);
            // A player with no stored record and without level 2 falls through to false.
            if (playerData != null) {
                String role = playerData.getRole();
                return role.equalsIgnoreCase("Admin") || role.equalsIgnoreCase("SuperAdmin");
            }
        }
        return false;
    }

    /**
     * Prints one clickable line per stored user except the sender, using the map from getAllUsers
     * in its iteration order.
     */
    private static int listUsers(CommandSourceStack source) {
        Map<String, PlayerData> allUsers = NBTDatabaseManager.getAllUsers();

        // Sender-UUID ermitteln
        ServerPlayer sender;
        try {
            // Any exception while fetching the sending player ends the command with an error
            // message and result 0, before any output is sent.
            sender = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Dieser Befehl kann nur von einem Spieler ausgeführt werden."));
            return 0;
        }

        String senderUUID = sender.m_20148_().toString();

        source.m_288197_(() -> Component.m_237113_("Liste aller Benutzer:"), false);

        for (PlayerData userData : allUsers.values()) {
            // Den Sender selbst überspringen
            if (userData.getUuid().equals(senderUUID)) {
                continue;
            }

            // Create a clickable message
            Component message = Component.m_237113_(userData.getPlayerName() + " - " + userData.getLastLogin() + " - " + userData.getIpAddress())
                    .m_130940_(ChatFormatting.GREEN)
                    .m_130938_(style -> style
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/oa delete " + userData.getPlayerName()))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Klicke, um den Benutzer zu löschen"))));

            source.m_288197_(() -> message, false);
        }

        return 1;
    }

    /**
     * Keys of the blocked-IP map are addresses and values are the usernames recorded with them. An
     * empty map still counts as success and returns 1.
     */
    private static int listBlockedIPs(CommandSourceStack source) {
        Map<String, String> blockedIPs = ServerAuthHandler.getBlockedIPs();
        if (blockedIPs.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Es gibt keine gesperrten IP-Adressen."), false);
            return 1;
        }

        source.m_288197_(() -> Component.m_237113_("Gesperrte IP-Adressen:"), false);

        for (Map.Entry<String, String> entry : blockedIPs.entrySet()) {
            String ip = entry.getKey();
            String username = entry.getValue();

            // Create a clickable message
            Component message = Component.m_237113_(ip + " - " + username)
                    .m_130940_(ChatFormatting.RED)
                    .m_130938_(style -> style
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/oa unbanip " + ip))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Klicke, um die IP zu entsperren"))));

            source.m_288197_(() -> message, false);
        }

        return 1;
    }

    /**
     * The ip is matched exactly as a map key, so it has to be in the same form onPlayerLoggedIn
     * derives, without port or leading slash. An unknown address gives an error and 0.
     */
    private static int unbanIP(CommandSourceStack source, String ip) {
        if (ServerAuthHandler.isIPBlocked(ip)) {
            ServerAuthHandler.removeBlockedIP(ip);
            source.m_288197_(() -> Component.m_237113_("IP-Adresse '" + ip + "' wurde entsperrt."), false);
            return 1;
        } else {
            source.m_81352_(Component.m_237113_("IP-Adresse '" + ip + "' ist nicht gesperrt."));
            return 0;
        }
    }

    /**
     * Validates the target and sends a clickable confirmation without changing any data.
     */
    private static int deleteUser(CommandSourceStack source, String username) {
        // Sender-UUID ermitteln
        ServerPlayer sender;
        try {
            sender = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Dieser Befehl kann nur von einem Spieler ausgeführt werden."));
            return 0;
        }

        PlayerData playerToDelete = null;

        // A linear scan matching names ignoring case. If two records share a name that differs
        // only in case, the first in iteration order is taken.
        for (PlayerData userData : NBTDatabaseManager.getAllUsers().values()) {
            if (userData.getPlayerName().equalsIgnoreCase(username)) {
                playerToDelete = userData;
                break;
            }
        }

        if (playerToDelete == null) {
            source.m_81352_(Component.m_237113_("Benutzer nicht gefunden."));
            return 0;
        }

        // Deleting your own record is refused by comparing UUID strings, not names.
        if (playerToDelete.getUuid().equals(sender.m_20148_().toString())) {
            source.m_81352_(Component.m_237113_("Du kannst dich nicht selbst löschen."));
            return 0;
        }

        // Send a confirmation message with a clickable confirm command
        Component confirmationMessage = Component.m_237113_("Bist du sicher, dass du den Benutzer '" + username + "' löschen möchtest?")
                .m_130940_(ChatFormatting.RED)
                .m_130938_(style -> style
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/oa confirmdelete " + username))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Klicke, um die Löschung zu bestätigen"))));

        source.m_288197_(() -> confirmationMessage, false);

        return 1;
    }

    /**
     * Repeats every check from deleteUser because confirmdelete is an ordinary subcommand that can
     * be typed directly without going through delete first. Only after all checks pass is the
     * record removed by its UUID.
     */
    private static int confirmDeleteUser(CommandSourceStack source, String username) {
        // Sender-UUID ermitteln
        ServerPlayer sender;
        try {
            sender = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Dieser Befehl kann nur von einem Spieler ausgeführt werden."));
            return 0;
        }

        PlayerData playerToDelete = null;

        for (PlayerData userData : NBTDatabaseManager.getAllUsers().values()) {
            if (userData.getPlayerName().equalsIgnoreCase(username)) {
                playerToDelete = userData;
                break;
            }
        }

        if (playerToDelete == null) {
            source.m_81352_(Component.m_237113_("Benutzer nicht gefunden."));
            return 0;
        }

        if (playerToDelete.getUuid().equals(sender.m_20148_().toString())) {
            source.m_81352_(Component.m_237113_("Du kannst dich nicht selbst löschen."));
            return 0;
        }

        // Delete the user
        NBTDatabaseManager.deleteUser(playerToDelete.getUuid());
        // The success message echoes the typed username, not the stored spelling.
        source.m_288197_(() -> Component.m_237113_("Benutzer '" + username + "' wurde gelöscht."), false);

        return 1;
    }
}
