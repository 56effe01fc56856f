// Platzhalter (stand-in) für Minecraft: die Attribute, die die Mod nutzt.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22279_ = new Attribute(); // MOVEMENT_SPEED
}
