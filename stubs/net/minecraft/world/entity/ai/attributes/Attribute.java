// Platzhalter (stand-in) für Minecraft: ein Attribut eines Lebewesens.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
