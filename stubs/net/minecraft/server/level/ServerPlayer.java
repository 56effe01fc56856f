// Platzhalter (stand-in) für Minecraft: ein Spieler auf dem Server. Alles, was ihn erreicht,
// steht in chat und wird als "[NAME] text" ausgegeben.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final AttributeInstance movementSpeed = new AttributeInstance(0.1);
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(); // gameMode
    public final ServerGamePacketListenerImpl f_8906_; // connection
    public final List<String> chat = new CopyOnWriteArrayList<>();
    public double x, y = 64, z, deltaX, deltaY, deltaZ;
    public float yRot, xRot;

    public ServerPlayer(MinecraftServer server, GameProfile profile, Connection connection) {
        this.server = server;
        this.profile = profile;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this, connection);
    }

    public void receive(String line) {
        chat.add(line);
        System.out.println("[" + profile.getName() + "] " + line);
    }

    // Der Text einer Nachricht, mit dem Befehl ihres Klicks.
    public static String show(Component message) {
        ClickEvent click = message.m_7383_().clickEvent();
        return message.getString() + (click == null ? "" : " (click: " + click.value() + ")");
    }

    // getUUID
    public UUID m_20148_() {
        return profile.getId();
    }

    // getName
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    // getGameProfile
    public GameProfile m_36316_() {
        return profile;
    }

    // getServer
    public MinecraftServer m_20194_() {
        return server;
    }

    // hasPermissions: Operatoren haben Stufe 4, alle anderen 0
    public boolean m_20310_(int level) {
        return (server.m_6846_().m_11303_(profile) ? 4 : 0) >= level;
    }

    // sendSystemMessage
    public void m_213846_(Component message) {
        receive(show(message));
    }

    // setGameMode
    public boolean m_143403_(GameType gameType) {
        f_8941_.gameType = gameType;
        return true;
    }

    // getAttribute
    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == Attributes.f_22279_ ? movementSpeed : null;
    }

    // onUpdateAbilities: schickt Modus und Geschwindigkeit an den Client, der sie hier schon teilt
    public void m_6885_() {
    }

    // setDeltaMovement
    public void m_20334_(double x, double y, double z) {
        deltaX = x;
        deltaY = y;
        deltaZ = z;
    }

    // getX
    public double m_20185_() {
        return x;
    }

    // getY
    public double m_20186_() {
        return y;
    }

    // getZ
    public double m_20189_() {
        return z;
    }

    // getYRot
    public float m_146908_() {
        return yRot;
    }

    // getXRot
    public float m_146909_() {
        return xRot;
    }
}
