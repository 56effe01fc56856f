// Platzhalter (stand-in) für Brigadier: eine unbekannte, unvollständige oder verweigerte Eingabe.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
