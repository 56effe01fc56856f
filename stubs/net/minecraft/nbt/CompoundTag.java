// Platzhalter (stand-in) für Minecraft: ein NBT-Compound. Werte sind Tags von adventure-nbt,
// verschachtelte Compounds bleiben CompoundTag, wie in Minecraft als Referenz.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.nbt.ByteBinaryTag;
import net.kyori.adventure.nbt.LongBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public class CompoundTag {
    /**
     * Keys keep insertion order here through LinkedHashMap, unlike Minecraft's CompoundTag, which
     * is backed by a HashMap with no fixed key order.
     */
    final Map<String, Object> tags = new LinkedHashMap<>();

    // putString
    public void m_128359_(String key, String value) {
        tags.put(key, StringBinaryTag.stringBinaryTag(Objects.requireNonNull(value)));
    }

    // putBoolean
    public void m_128379_(String key, boolean value) {
        tags.put(key, value ? ByteBinaryTag.ONE : ByteBinaryTag.ZERO);
    }

    // putLong
    public void m_128356_(String key, long value) {
        tags.put(key, LongBinaryTag.longBinaryTag(value));
    }

    // put
    public void m_128365_(String key, CompoundTag value) {
        tags.put(key, value);
    }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringBinaryTag tag ? tag.value() : "";
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof ByteBinaryTag tag && tag.value() != 0;
    }

    // getLong
    public long m_128454_(String key) {
        return tags.get(key) instanceof LongBinaryTag tag ? tag.value() : 0L;
    }

    // getCompound
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }
}
