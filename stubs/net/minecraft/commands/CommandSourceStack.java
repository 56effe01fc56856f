// Platzhalter (stand-in) für Minecraft: der Spieler, der einen Befehl ausführt.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    // getEntity
    public Entity m_81373_() {
        return player;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() {
        return player;
    }

    // sendFailure
    public void m_81352_(Component message) {
        player.receive("failure: " + ServerPlayer.show(message));
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; in Minecraft it also broadcasts the message to operators.
        player.m_213846_(message.get());
    }
}
