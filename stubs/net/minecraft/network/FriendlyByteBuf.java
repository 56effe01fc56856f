// Platzhalter (stand-in) für Minecraft: die Bytes eines Pakets.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteBuffer read;

    public FriendlyByteBuf() {
        this(new byte[0]);
    }

    public FriendlyByteBuf(byte[] bytes) {
        read = ByteBuffer.wrap(bytes);
    }

    public byte[] toByteArray() {
        return written.toByteArray();
    }

    public void writeInt(int value) {
        written.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    public int readInt() {
        return read.getInt();
    }

    // writeUtf
    public FriendlyByteBuf m_130070_(String value) {
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length goes out as a fixed four-byte int, unlike Minecraft, which writes it as a
        // VarInt, so byte counts differ from real packets.
        writeInt(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    // readUtf: lehnt einen String ab, der länger als maxLength ist
    public String m_130136_(int maxLength) {
        int length = readInt();
        if (length < 0 || length > maxLength * 4) throw new IllegalStateException("The received encoded string buffer length is not allowed: " + length);
        byte[] bytes = new byte[length];
        read.get(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }
}
