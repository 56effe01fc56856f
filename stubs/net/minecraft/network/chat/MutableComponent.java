// Platzhalter (stand-in) für Minecraft: ein Chat-Text mit veränderbarem Stil.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Any format becomes the color here; Minecraft keeps bold and similar as flags.
 */
public class MutableComponent implements Component {
    private final String text;
    private Style style = new Style(null, null, null);

    public MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    // withStyle
    public MutableComponent m_130940_(ChatFormatting format) {
        style = new Style(format, style.clickEvent(), style.hoverEvent());
        return this;
    }

    // withStyle
    public MutableComponent m_130938_(UnaryOperator<Style> operator) {
        style = operator.apply(style);
        return this;
    }
}
