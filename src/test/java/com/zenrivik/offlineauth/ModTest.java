/*
 * Gives every mod test a fresh JUnit temp folder holding a world and a client folder, starts Main
 * on it and reads back the accounts saved in the world.
 */
package com.zenrivik.offlineauth;

import com.zenrivik.offlineauth.common.PlayerData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Main;
import org.junit.jupiter.api.io.TempDir;

// Startet die Mod wie die Konsole: net.minecraft.server.Main auf einem eigenen Welt- und Client-Ordner.
public abstract class ModTest {
    /**
     * JUnit supplies a new dir for each test, so files never carry over between tests, while
     * repeated start() calls within one test reuse the same folders.
     */
    @TempDir
    protected Path dir;

    protected File world() {
        return dir.resolve("world").toFile();
    }

    protected Main start() {
        return new Main(world(), dir.resolve("client").toFile());
    }

    // Die Konten, wie sie in offlineauth_data.dat stehen.
    protected Map<String, PlayerData> saved() throws Exception {
        Map<String, PlayerData> players = new HashMap<>();
        try (FileInputStream in = new FileInputStream(new File(world(), "offlineauth_data.dat"))) {
            // Reads the gzip NBT file through NbtIo and turns each entry under players into a
            // PlayerData keyed by its UUID string. If the file does not exist, FileInputStream
            // throws.
            CompoundTag tag = NbtIo.m_128939_(in).m_128469_("players");
            tag.m_128431_().forEach(uuid -> players.put(uuid, PlayerData.fromNBT(tag.m_128469_(uuid))));
        }
        return players;
    }
}
