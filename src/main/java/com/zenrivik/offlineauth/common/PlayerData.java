/*
 * Holds one player's authentication record and converts it to and from a CompoundTag for storage.
 * The public key is kept as an encoded string and decoded on each read through
 * Utils.decodePublicKey, while setPublicKey takes the encoded form, so callers encode before
 * storing. fromNBT starts from the default constructor and then overwrites every field with the
 * values stored under the keys toNBT writes, so the two key sets must stay identical.
 */
package com.zenrivik.offlineauth.common;

import java.security.PublicKey;
import java.time.Instant;

import net.minecraft.nbt.CompoundTag;

public class  PlayerData {
    private String uuid; // UUID des Spielers
    private String publicKey; // Public Key des Spielers (kodiert)
    private String playerName; // Anzeigename des Spielers
    private String role; // Rolle des Spielers
    private boolean isActive; // Aktivierungsstatus des Accounts
    private String ipAddress; // IP-Adresse des Spielers
    private Instant firstLogin; // Zeitpunkt des ersten Logins
    private Instant lastLogin; // Zeitpunkt des letzten Logins

    // Standardkonstruktor
    public PlayerData() {
        // uuid, publicKey and playerName stay null here, so callers such as fromNBT must set them
        // before the record is stored or serialized.
        this.role = "Nutzer"; // Standardrolle
        this.isActive = true; // Standardmäßig aktiv
        this.ipAddress = "Unbekannt"; // Standard-IP-Adresse
        // The two timestamps come from separate Instant.now() calls, so lastLogin can be
        // marginally later than firstLogin.
        this.firstLogin = Instant.now(); // Zeitpunkt des ersten Logins
        this.lastLogin = Instant.now();
    }

    // Vollständiger Konstruktor
    public PlayerData(String publicKey, String playerName, String role, boolean isActive,
                      String ipAddress, Instant firstLogin, Instant lastLogin) {
        // This constructor leaves uuid null; NBTDatabaseManager.storePlayerData uses getUuid as
        // the map key, so setUuid must be called first.
        this.publicKey = publicKey;
        this.playerName = playerName;
        this.role = role;
        this.isActive = isActive;
        this.ipAddress = ipAddress;
        this.firstLogin = firstLogin;
        this.lastLogin = lastLogin;
    }
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    // Getter und Setter
    public PublicKey getPublicKey() {
        // Decodes the stored string on every call; nothing is cached, so each call repeats the
        // decode work.
        return Utils.decodePublicKey(this.publicKey);
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Instant getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(Instant firstLogin) {
        this.firstLogin = firstLogin;
    }

    public Instant getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Instant lastLogin) {
        this.lastLogin = lastLogin;
    }
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("uuid", uuid);
        tag.m_128359_("public_key", publicKey);
        tag.m_128359_("player_name", playerName);
        tag.m_128359_("role", role);
        tag.m_128379_("is_active", isActive);
        tag.m_128359_("ip_address", ipAddress);
        // Timestamps are written as epoch milliseconds, so any sub-millisecond part of an Instant
        // is lost on a round trip; both must be non-null or toEpochMilli throws
        // NullPointerException.
        tag.m_128356_("firstLogin", firstLogin.toEpochMilli());
        tag.m_128356_("lastLogin", lastLogin.toEpochMilli());
        return tag;
    }

    // Deserialisierung aus NBT
    public static PlayerData fromNBT(CompoundTag tag) {
        PlayerData playerData = new PlayerData();
        // Every field is overwritten here, so the constructor defaults, including its
        // Instant.now() timestamps, do not survive deserialization.
        playerData.setUuid(tag.m_128461_("uuid"));
        playerData.setPublicKey(tag.m_128461_("public_key"));
        playerData.setPlayerName(tag.m_128461_("player_name"));
        playerData.setRole(tag.m_128461_("role"));
        playerData.setActive(tag.m_128471_("is_active"));
        playerData.setIpAddress(tag.m_128461_("ip_address"));
        playerData.setFirstLogin(Instant.ofEpochMilli(tag.m_128454_("firstLogin")));
        playerData.setLastLogin(Instant.ofEpochMilli(tag.m_128454_("lastLogin")));
        return playerData;
    }
}
