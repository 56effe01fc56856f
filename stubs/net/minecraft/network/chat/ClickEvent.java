// Platzhalter (stand-in) für Minecraft: was ein Klick auf einen Chat-Text tut.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    /**
     * Only RUN_COMMAND of Minecraft's click actions.
     */
    public enum Action { RUN_COMMAND }
}
