// Platzhalter (stand-in) für Forge: das gemeinsame Setup nach dem Laden der Mod.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
