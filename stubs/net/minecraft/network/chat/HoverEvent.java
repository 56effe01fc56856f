// Platzhalter (stand-in) für Minecraft: was beim Überfahren eines Chat-Texts erscheint.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public static class Action {
        public static final Action f_130831_ = new Action(); // SHOW_TEXT
    }
}
