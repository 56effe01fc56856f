// Platzhalter (stand-in) für Minecraft: ein Spieler; die Mod nutzt nur ServerPlayer.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
}
