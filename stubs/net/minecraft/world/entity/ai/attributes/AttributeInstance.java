// Platzhalter (stand-in) für Minecraft: der Wert eines Attributs bei einem Spieler.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    // setBaseValue
    public void m_22100_(double baseValue) {
        // Skips Minecraft's dirty marking.
        this.baseValue = baseValue;
    }

    // getBaseValue
    public double m_22115_() {
        return baseValue;
    }
}
