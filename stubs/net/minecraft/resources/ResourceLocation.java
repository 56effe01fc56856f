// Platzhalter (stand-in) für Minecraft: ein Name mit Namensraum.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // No character check, unlike Minecraft, which rejects invalid names.
        this.namespace = namespace;
        this.path = path;
    }
}
