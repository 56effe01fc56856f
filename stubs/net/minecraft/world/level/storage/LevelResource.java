// Platzhalter (stand-in) für Minecraft: ein Pfad im Weltordner.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource("."); // ROOT
    public final String id;

    public LevelResource(String id) {
        this.id = id;
    }
}
