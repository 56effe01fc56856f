// Platzhalter (stand-in) für Minecraft: Chat-Farben.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only two of Minecraft's formattings.
     */
    GREEN, RED
}
