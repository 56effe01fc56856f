// Platzhalter (stand-in) für Forge: die Seite dieses Prozesses (die Konsole ist ein Server).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.DEDICATED_SERVER;
}
