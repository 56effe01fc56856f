// Platzhalter (stand-in) für Minecraft: liest und schreibt gzip-NBT über adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;

public class NbtIo {
    // readCompressed
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return fromBinary(BinaryTagIO.reader().read(in, BinaryTagIO.Compression.GZIP));
    }

    // writeCompressed
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        BinaryTagIO.writer().write(toBinary(tag), out, BinaryTagIO.Compression.GZIP);
    }

    private static CompoundTag fromBinary(CompoundBinaryTag binary) {
        CompoundTag tag = new CompoundTag();
        // Only nested compounds become CompoundTag, and other values stay adventure-nbt tags,
        // unlike Minecraft, which reads values into its own Tag types.
        binary.forEach(entry -> tag.tags.put(entry.getKey(),
                entry.getValue() instanceof CompoundBinaryTag compound ? fromBinary(compound) : entry.getValue()));
        return tag;
    }

    private static CompoundBinaryTag toBinary(CompoundTag tag) {
        CompoundBinaryTag.Builder builder = CompoundBinaryTag.builder();
        tag.tags.forEach((key, value) -> builder.put(key, value instanceof CompoundTag compound ? toBinary(compound) : (BinaryTag) value));
        return builder.build();
    }
}
