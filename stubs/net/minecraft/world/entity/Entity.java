// Platzhalter (stand-in) für Minecraft: Basis aller Entities; die Mod nutzt nur ServerPlayer.
package net.minecraft.world.entity;

public class Entity {
}
