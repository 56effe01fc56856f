/*
 * Cancels world actions of any server player whose UUID is not in ServerAuthHandler's
 * authenticated set. The blocked actions are breaking or placing blocks, right-clicking blocks and
 * interacting with entities, and each refusal sends a chat notice. Every tick it also pins such a
 * player in place, which adds to the adventure mode and zero speed set at login. Every restriction
 * lifts as soon as ServerAuthHandler.addAuthenticatedPlayer records the UUID.
 */
package com.zenrivik.offlineauth.server;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "offlineauthmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerActionRestrictor {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The instanceof check limits the handler to server-side players. Other breakers are left
        // alone.
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (!ServerAuthHandler.isPlayerAuthenticated(player)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("Sie müssen sich authentifizieren, um Blöcke abzubauen."));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!ServerAuthHandler.isPlayerAuthenticated(player)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("Sie müssen sich authentifizieren, um Blöcke zu platzieren."));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!ServerAuthHandler.isPlayerAuthenticated(player)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("Sie müssen sich authentifizieren, um zu interagieren."));
            }
        }
    }

    /**
     * Fires for right-clicks on entities. Cancelling stops the interaction for a player who is not
     * yet authenticated.
     */
    @SubscribeEvent
    public static void onPlayerPickupItem(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!ServerAuthHandler.isPlayerAuthenticated(player)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("Sie müssen sich authentifizieren, um Items aufzuheben."));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.player instanceof ServerPlayer player) {
            // Velocity is zeroed and the player is teleported to their own coordinates and
            // rotation on every tick. Any movement the client makes is therefore overwritten,
            // while the player can still look around.
            if (!ServerAuthHandler.isPlayerAuthenticated(player)) {
                // Stoppe die Bewegung des Spielers
                player.m_20334_(0, 0, 0);

                // Spieler an seiner aktuellen Position festhalten
                player.f_8906_.m_9774_(
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        player.m_146908_(),
                        player.m_146909_()
                );
            }
        }
    }
}
