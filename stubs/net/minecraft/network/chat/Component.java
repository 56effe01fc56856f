// Platzhalter (stand-in) für Minecraft: ein Chat-Text.
package net.minecraft.network.chat;

public interface Component {
    // literal
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    String getString();

    // getStyle
    Style m_7383_();
}
